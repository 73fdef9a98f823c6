/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): open a WeChat mini program.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return 19;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_launch_wxminiprogram_username", userName);
            bundle.putString("_launch_wxminiprogram_path", path);
            bundle.putInt("_launch_wxminiprogram_type", miniprogramType);
        }
    }
}
