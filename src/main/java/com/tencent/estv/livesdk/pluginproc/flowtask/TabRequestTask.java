/*
 * Fetches the tab configuration over HTTP, stores it in InitData and chooses how the flow goes on.
 * If any tab has product_switch 0 and h5_switch 1, the flow is interrupted with shouldUseH5 set.
 * Otherwise shouldSpBroadcasting is computed and the flow continues with next(). A failed request
 * sends a tracking event with the error code and calls error(). Every outcome comes from the
 * request callback, not from process itself.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.TabRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;
import com.tencent.tga.tlog.TLog;

import java.util.Map;

public class TabRequestTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_TabRequestTask";

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        //请求tab接口
        long startTs = System.currentTimeMillis();
        // The TypeToken carries the generic type BaseResp<TabConfigBean> so the response can be
        // parsed into it; onResult receives the parsed bean.
        new TabRequest<TabConfigBean>().doRequest(new TypeToken<BaseResp<TabConfigBean>>() {
                }.getType(),
                new BaseResult<TabConfigBean>() {

                    @Override
                    public void onResult(TabConfigBean tabConfigBean) {
                        TLog.i(TAG, "tab request success, bean: " + tabConfigBean);

                        Map<String, String> params = Track.getInstance()
                                .buildAdditionParamsMap("0", (System.currentTimeMillis() - startTs) + "", "");
                        Track.getInstance().event("box_tv_gettablist", params);
                        // Stored before branching, so the bean is available on both the interrupt
                        // path and the next path.
                        initData.tabConfigBean = tabConfigBean;
                        // The H5 check takes priority: when it is true, shouldSpBroadcasting is
                        // left unchanged.
                        if (checkIfUseH5(tabConfigBean)) {
                            initData.shouldUseH5 = true;
                            dispatcher.interrupt(initData);
                        } else {
                            initData.shouldSpBroadcasting = checkShouldSupBroadcasting(tabConfigBean);
                            dispatcher.next();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        TLog.e(TAG, "tab request failed, code: " + errorCode + ", message: " + msg);

                        // The failure event uses the request's error code as its result code and
                        // adds the openId from the InitData singleton plus the start timestamp.
                        Map<String, String> params = Track.getInstance()
                                .buildAdditionParamsMap(errorCode + "", (System.currentTimeMillis() - startTs) + "", msg,
                                        InitData.getInstance().initParamBean.openId, startTs + "");
                        Track.getInstance().event("box_tv_gettablist", params);
                        dispatcher.error("tab request failed, code: " + errorCode + ", message: " + msg);
                    }
                });
    }

    /**
     * True when at least one tab has product_type 2; a null or empty list gives false. For
     * example, types [1, 2] return true at the second entry.
     */
    private boolean checkShouldSupBroadcasting(TabConfigBean tabConfigBean) {
        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.isEmpty()) {
            return false;
        }
        for (TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list) {
            if (entryTab.product_type == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on the first tab with product_switch 0 and h5_switch 1. A tab with product_switch 1
     * never counts, whatever its h5_switch. A null or empty list gives false.
     */
    private boolean checkIfUseH5(TabConfigBean tabConfigBean) {
        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.isEmpty()) {
            return false;
        }
        for (TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list) {
            if (entryTab.product_switch == 0 && entryTab.h5_switch == 1) {
                return true;
            }
        }
        return false;
    }
}
