/*
 * Stand-in for the maker's MSDK (com.itop.gcloud.msdk). Sign-in is not rebuilt: the login record is
 * the one account of this process, empty until the host signs in (sets its fields).
 */
package com.itop.gcloud.msdk.api.login;

public class MSDKLogin {
    private static final MSDKLoginRet loginRet = new MSDKLoginRet();

    public static MSDKLoginRet getLoginRet() {
        return loginRet;
    }
}
