package com.tencent.estv.livesdk.httprequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup window's config for the player: adult type, the anti-addiction popups already shown
 * today and the open id.
 */
public class GetPopupWinCfgRequest<T> extends BaseRequest<T> {
    private final int mAdultType;
    private final int mAdultLimit;
    private final String mOpenId;

    public GetPopupWinCfgRequest(int adultType, int adultLimit, String openId) {
        mAdultType = adultType;
        mAdultLimit = adultLimit;
        mOpenId = openId;
    }

    @Override
    protected String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("adult_type", mAdultType);
            object.put("adult_limit", mAdultLimit);
            object.put("openid", mOpenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/popup/get_popup_win_cfg";
    }
}
