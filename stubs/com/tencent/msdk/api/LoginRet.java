/*
 * Stand-in for the maker's MSDK (com.tencent.msdk.api.LoginRet): a login record, its account and
 * tokens by type (QQ: 1 access, 2 pay; WeChat: 3 access).
 */
package com.tencent.msdk.api;

import android.util.SparseArray;

import com.tencent.msdk.WeGame;

public class LoginRet {
    public String open_id;
    public int platform;
    final SparseArray<String> tokens = new SparseArray<>();

    public String getTokenByType(int type) {
        return tokens.get(type, "");
    }

    public String getAccessToken() {
        return getTokenByType(platform == WeGame.QQPLATID ? 1 : 3);
    }
}
