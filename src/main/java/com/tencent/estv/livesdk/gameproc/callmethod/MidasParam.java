package com.tencent.estv.livesdk.gameproc.callmethod;

/**
 * The signed-in account as Midas wants it; isV3 when it came from MSDK v3.
 */
public class MidasParam {
    public String openId;
    public String openKey;
    public String pf;
    public String pfKey;
    public boolean isV3;
}
