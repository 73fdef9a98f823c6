/*
 * Fetches the H5 popup window config, then keeps only the popups whose frequency rule still allows
 * them to show. The rules are checked against per-popup display counts kept in a private
 * SharedPreferences file, whose values have the form "type_count" or "type_count_date". The
 * filtered result and two count maps are written into the response bean itself. That bean is then
 * published on both InitData and the PluginDataHolder singleton. The flow always continues,
 * whether the request fails, nothing is left to show, or some popups pass.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetPopupWinSlapConfigRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.shadow.common.whitelist.SlugPopupBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开屏h5窗口配置
 */
public class GetPopupWinSlapRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_GetPopupSlapTask";

    /**
     * 无限
     */
    private static final int TYPE_UNLIMITED = 1;
    /**
     * 每日次数限制
     */
    private static final int TYPE_DAILY_LIMITED = 2;
    /**
     * 总次数限制
     */
    private static final int TYPE_TOTAL_LIMITED = 3;


    /**
     * Used only to open the SharedPreferences file that holds the display counts.
     */
    private final Context context;

    // 开屏h5窗存放总次数和每日次数的sp文件名称
    private static final String PREFERENCES_NAME = "EstvShadowPlugin_shadow-app_popup_data";


    public GetPopupWinSlapRequestTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        final long startTime = System.currentTimeMillis();

        // When getSwitch reports "popup_h5_win_switch" as off, no request is made and the flow
        // moves straight on.
        if (!ESTUtil.getSwitch(data.authInfo, "popup_h5_win_switch")) {
            L.d(TAG, "popup h5 win switch is closed, ignore popup request");
            dispatcher.next();
            return;
        }

        L.d(TAG, "GetPopupWinSlapRequestTask process");
        GetPopupWinSlapConfigRequest<SlugPopupBean> request = new GetPopupWinSlapConfigRequest<>();
        Type jsonType = new TypeToken<BaseResp<SlugPopupBean>>() {
        }.getType();
        request.doRequest(jsonType, new BaseResult<SlugPopupBean>() {
            @Override
            public void onResult(SlugPopupBean slugPopupBean) {
                L.d(TAG, "get popup win slap config request success, data = " + slugPopupBean);
                // The bean is published and a success event is tracked only when at least one
                // popup survives filtering; otherwise both fields keep their previous values.
                if (dealWithDataSuccessOrNot(slugPopupBean)) {
                    data.slugPopupBean = slugPopupBean;

                    PluginDataHolder.getInstance().slugPopupBean = data.slugPopupBean;
                    Track.getInstance().event("box_tv_get_popup_window_slap", Track.getInstance().buildAdditionParamsMap("0",
                            System.currentTimeMillis() - startTime + "", ""));
                }
                // Called on every success path, whether or not anything is left to show.
                dispatcher.next();
            }

            @Override
            public void onError(int code, String msg) {
                L.e(TAG, "get popup win slap config request error, code = " + code);
                Track.getInstance().event("box_tv_get_popup_window_slap", Track.getInstance().buildAdditionParamsMap("-1",
                        System.currentTimeMillis() - startTime + "", msg));
                dispatcher.next();
            }
        });
    }

    /**
     * 筛选需要展示的弹窗，没有需要展示的弹窗时返回false
     */
    private boolean dealWithDataSuccessOrNot(SlugPopupBean data) {
        // A null bean, a null list or an empty list all give false before any SharedPreferences
        // access.
        if (data == null || data.popup_cfg_list  == null || data.popup_cfg_list.isEmpty()) {
            L.d(TAG, "response data is null or size = 0");
            return false;
        }
        // Fresh maps on each run, so counts from an earlier response object never carry over.
        data.dailyCountMap = new HashMap<String, Integer>();
        data.totalCountMap = new HashMap<String, Integer>();

        // 已展示弹窗的次数记录（value=类型_次数[_日期]）
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean needClearToday = false;
        // 获取SP存储的展示总次数和每日次数
        HashMap<String, ?> dataMap = (HashMap<String, ?>) sp.getAll();
        for (Map.Entry<String, ?> popupBean : dataMap.entrySet()) {
            // The stored value must split on "_" into at least a numeric type and a numeric count;
            // a daily record also needs a third field holding the date.
            String[] recordCount = popupBean.getValue().toString().split("_");
            int frequency_type = Integer.parseInt(recordCount[0]);
            int count = Integer.parseInt(recordCount[1]);

            // A daily record counts only if its date matches today, so yesterday's counts are not
            // loaded.
            if (frequency_type == TYPE_DAILY_LIMITED) {
                String date = recordCount[2];
                if (TextUtils.equals(getCurrentDate(), date)) {
                    data.dailyCountMap.put(popupBean.getKey(), count);
                } else {
                    // A single stale daily record is enough to trigger the clear below.
                    needClearToday = true;
                }
            }
            // Total-limit records have no date and are always loaded.
            if (frequency_type == TYPE_TOTAL_LIMITED) {
                data.totalCountMap.put(popupBean.getKey(), count);
            }
        }
        // 存在非当天的每日记录时清空SP文件
        if (needClearToday) {
            // clear() removes every record in the file, total-count records included, but the
            // counts already copied into totalCountMap are still used for this run.
            sp.edit().clear().apply();
        }

        // 需要展示的公告列表
        List<SlugPopupBean.SlugPopupItemBean> popupList = new ArrayList<>();

        for (SlugPopupBean.SlugPopupItemBean item : data.popup_cfg_list) {
            String id = item.id;
            // The count maps are keyed by openId, model, partition and popup id, so the
            // SharedPreferences keys must use the same format for a stored record to be found.
            String countKey = getPopupCountKey(id);
            // A frequency_type of 1 always shows, 3 is checked against the total count and 2
            // against today's count; any other value drops the popup.
            switch (item.frequency_type) {
                case TYPE_UNLIMITED: // 无限制
                    popupList.add(item); // 添加到弹窗列表中
                    break;
                case TYPE_TOTAL_LIMITED: // 总次数
                    Integer totalCount = data.totalCountMap.get(countKey);
                    // A popup shows when it has no record or its stored count is at most
                    // frequency_cnt; with frequency_cnt 3, a stored 3 still shows and a stored 4
                    // is skipped.
                    if (totalCount == null || totalCount <= item.frequency_cnt) {
                        // A popup with no record is entered with count 1, and an existing count is
                        // written back unchanged.
                        if (totalCount == null) {
                            // 记录展示次数
                            data.totalCountMap.put(countKey, 1);
                        } else {
                            // 保留已有次数
                            data.totalCountMap.put(countKey, totalCount);
                        }
                        popupList.add(item); // 添加到弹窗列表中
                    }
                    break;
                case TYPE_DAILY_LIMITED: // 每日
                    Integer dailyCount = data.dailyCountMap.get(countKey);
                    // Uses the same comparison as the total case, but only against counts recorded
                    // for today's date.
                    if (dailyCount == null || dailyCount <= item.frequency_cnt) {
                        if (dailyCount == null) {
                            // 记录展示次数
                            data.dailyCountMap.put(countKey, 1);
                        } else {
                            // 保留已有次数
                            data.dailyCountMap.put(countKey, dailyCount);
                        }
                        popupList.add(item); // 添加到弹窗列表中
                    }
                    break;
                // An unknown frequency_type adds nothing, so that popup is filtered out.
                default:
                    break;
            }
        }
        // 清空并重新添加
        data.popup_cfg_list.clear();
        // The list is replaced in place, so the caller's bean now holds only the popups that
        // passed.
        data.popup_cfg_list.addAll(popupList);

        // Returns true only when at least one popup survives filtering.
        return !data.popup_cfg_list.isEmpty();
    }


    /**
     * 获取当前日期字符串（年月日）
     */
    private String getCurrentDate() {
        // Joins year, month (Calendar.MONTH is zero-based, hence the +1) and day without
        // separators or zero padding. The result must match the date string stored in daily
        // records exactly.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return Integer.toString(year) + month + day;
    }


    /**
     * 生成展示记录key值
     */
    private String getPopupCountKey(String id) {
        // Reads initParam from PluginDataHolder, which InitPluginDataTask fills from InitData, so
        // that holder field has to be set before this runs.
        return PluginDataHolder.getInstance().initParam.openId + "_" + PluginDataHolder.getInstance().initParam.model + "_" + PluginDataHolder.getInstance().initParam.partition + "_" + id;
    }

}
