package com.tencent.estv.livesdk.httprequest;

/**
 * The H5 popups' config (popup_cfg_list).
 */
public class GetPopupWinSlapConfigRequest<T> extends BaseRequest<T> {
    @Override
    protected String getParams() {
        return "{}";
    }

    @Override
    protected String getPath() {
        return "/v1/popup/get_popup_h5_win_cfg";
    }
}
