/*
 * Stand-in for the maker's MSDK (com.itop.gcloud.msdk): the signed-in account.
 */
package com.itop.gcloud.msdk.api.login;

public class MSDKLoginRet {
    public String openID;
    /** The account's channel, "WeChat" or "QQ". */
    public String channel;
    /** The account's access token, and its payment platform id. */
    public String token;
    public String pf;
}
