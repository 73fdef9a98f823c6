/*
 * Holds start-up settings as public fields with defaults, so callers set only what they need.
 */
package com.belmeno.mgpa.bilink;

public class BiLinkInitInfo {

    @Deprecated
    public int mode = BiLinkConstants.ConnectMode.MODE_BLE;
    /**
     * Defaults to ALL (1), which BiLinkConstants.isModeSupported treats as supporting every mode;
     * combining ALL with other bits loses that meaning.
     */
    public int modeFlag = BiLinkConstants.ConnectModeFlag.ALL;

    public String nickName = "";

    public String uuid = "";
    public String currentSourceVersion = "";
    public String currentProgramVersion = "";
    public String currentExtraVersion = "";
    public boolean isAutoTransfer = false;
    //发现和连接时的角色，分为发送端和接收端
    public int role = BiLinkConstants.Role.SENDER;
    public boolean enableMultiTransfer = true;
    public boolean enableDebugLog = false;

    public boolean enableLocalNet = true;
    public boolean enableHonor = true;
    public boolean enableLocalNetMulticast = true;

    public boolean enableLocalNetUnicast = true;

}
