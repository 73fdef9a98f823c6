/*
 * Collects payment-related login values from the current login record into a MidasInfo bean.
 * getMidasInfo reads the record through WGPlatform and picks which token to take based on the
 * record's platform. It then adds the pf string and the access token and returns the filled bean.
 */
package com.tencent.tmes.mix.utils;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tme.log.TMELog;

public class MidasUtil {

    /**
     * A plain holder whose fields are package-private and reached through the getters and setters;
     * nothing checks them for null or empty values.
     */
    public static class MidasInfo {
        String openid;
        String midas_token;
        String pf;
        String access_token;

        public MidasInfo() {
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getMidas_token() {
            return midas_token;
        }

        public void setMidas_token(String midas_token) {
            this.midas_token = midas_token;
        }

        public String getPf() {
            return pf;
        }

        public void setPf(String pf) {
            this.pf = pf;
        }
    }

    public static MidasInfo getMidasInfo() {
        try {
            MidasInfo midasInfo = new MidasInfo();
            LoginRet loginRet = new LoginRet();
            WGPlatform.WGGetLoginRecord(loginRet);
            String openid = loginRet.open_id;
            // Stays empty for any platform other than the two checked below.
            String tokenValue = "";
            // token type 2 for QQ login, 3 for WeChat login
            if (loginRet.platform == WeGame.QQPLATID) {
                tokenValue= loginRet.getTokenByType(2);
            } else if (loginRet.platform == WeGame.WXPLATID) {
                tokenValue= loginRet.getTokenByType(3);
            }
            String pf = WGPlatform.WGGetPf("");
            String accessToken = loginRet.getAccessToken();
            midasInfo.setOpenid(openid);
            midasInfo.setMidas_token(tokenValue);
            midasInfo.setPf(pf);
            midasInfo.setAccess_token(accessToken);
            return midasInfo;
        } catch (Throwable throwable) {
            TMELog.e("MidasUtil", "getMidasInfo error : " + throwable.getMessage());
            return null;
        }
    }
}
