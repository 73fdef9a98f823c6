/*
 * Stand-in for the maker's MSDK (com.itop.gcloud.msdk): the PixUI platform's entry to the login
 * record, the same one account as MSDKLogin's.
 */
package com.itop.gcloud.msdk.pixui.core;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;

public class MSDKPlatform {
    public static class Login {
        public static MSDKLoginRet getLoginRet() {
            return MSDKLogin.getLoginRet();
        }
    }
}
