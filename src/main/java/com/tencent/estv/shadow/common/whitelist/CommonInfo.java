package com.tencent.estv.shadow.common.whitelist;

/**
 * What the plugin needs to know of the init: the MSDK params, file versions, skin path, API host
 * and environment.
 */
public class CommonInfo {
    public String msdk_params;
    public String pluginVersion;
    public String skinVersion;
    public String skinPath;
    public String httpHost;
    public int envId;
}
