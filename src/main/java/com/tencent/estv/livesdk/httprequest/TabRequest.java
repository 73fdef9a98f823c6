package com.tencent.estv.livesdk.httprequest;

/**
 * The products' tab list.
 */
public class TabRequest<T> extends BaseRequest<T> {
    @Override
    protected String getParams() {
        return "{}";
    }

    @Override
    protected String getPath() {
        return "/v1/core/get_product_tab_list";
    }
}
