/*
 * Stand-in for the maker's MSDK (com.itop.gcloud.msdk): the signed-in account.
 */
package com.itop.gcloud.msdk.api.login;

public class MSDKLoginRet {
    public String openID;
    /** The account's channel, "WeChat" or "QQ". */
    public String channel;
    /** The account's payment platform id and key. */
    public String pf;
    public String pfKey;
    /** The channel's access token. */
    public String token;
    /** The channel's own sign-in data as JSON (QQ's holds "pay_token"). */
    public String channelInfo;
}
