/*
 * Stores the feedback tool's user settings in one private SharedPreferences file. These include
 * the drawing style, width and color, the floating button position, feature toggles, recent
 * creator and processor names, and the last linked bug with its filter. Every public accessor goes
 * through typed get and set helpers that obtain the shared instance from getSp, which is created
 * lazily from the global context. While no context is available, writes are dropped without notice
 * and reads return the accessor's default, so callers never see an error from a missing context.
 */
package com.tencent.bugsubmit.sgame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.tencent.bugsubmit.sgame.bean.BSSGBugInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGToggleInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// SharedPreferences 操作类，sp文件名为：bssg_sp_bug_submit
public class BSSGSPUtil {

    private static final String TAG = "BSSGSPUtil";
    //SP文件名
    public static final String KEY_BUG_SUBMIT = "bssg_sp_bug_submit";
    // sp key-值为绘画时的样式
    public static final String KEY_DRAW_STYLE = "bssg_draw_style";
    // sp key-值为绘画时的线条大小
    public static final String KEY_DRAW_LINE_WIDTH = "bssg_draw_line_width";
    // sp key-值为绘画时的线条颜色
    public static final String KEY_DRAW_LINE_COLOR = "bssg_draw_line_color";
    // sp key-值为绘制的float悬浮球的x坐标
    public static final String KEY_FLOAT_VIEW_X = "bssg_float_view_x";
    // sp key-值为绘制的float悬浮球的y坐标
    public static final String KEY_FLOAT_VIEW_Y = "bssg_float_view_y";
    // sp key-值为历史提单创建人，用逗号分隔
    public static final String KEY_HISTORY_CREATOR = "bssg_history_creator";
    // sp key-值为历史提单处理人，用逗号分隔
    public static final String KEY_HISTORY_PROCESSOR = "bssg_history_processor";
    // sp key-值为提单模版字符串
    public static final String KEY_RECENTLY_BILLS = "bssg_recently_templates";
    // sp key-abc开关
    public static final String KEY_ABC_TOGGLE = "bssg_abc_toggle";
    //sp key -日志开关
    public static final String KEY_LOG_TOGGLE = "bssg_log_toggle";
    //sp key -手势开关
    public static final String KEY_SHOW_TOUCH_GESTURE = "bssg_touch_gesture_toggle";
    //sp key- 提单页弹出
    public static final String KEY_POPUP_TEMPLATES_SELECT = "bssg_popup_templates_select";
    //sp key- 提单页弹出+不再提醒=>关
    public static final String KEY_NO_POPUP_TEMPLATES_SELECT = "bssg_no_popup_templates_select";
    //sp key- 提单页默认填充+不再提醒
    public static final String KEY_NO_POPUP_DEFAULT = "bssg_no_popup_default";
    //sp key- 提单页默认填充+不再提醒=>最新
    public static final String KEY_NO_POPUP_LASTLY = "bssg_no_popup_lastly";
    //sp key- 弹出提单小面板
    public static final String KEY_SHOW_BUG_SEARCH_PANEL = "bssg_show_bug_search_panel";
    // 是否使用上一次的bug筛选
    public static final String KEY_USE_LAST_BUG_FILTER = "bssg_use_last_bug_filter";
    //sp key- 是否仅搜索处理人
    public static final String KEY_ONLY_SEARCH_PROCESSOR = "bssg_only_search_processor";
    //sp key- 切割视频弹窗显示开关
    public static final String KEY_SHOW_SPLIT_VIDEO_TIPS = "bssg_show_split_video_tips";
    //上一次关联的bug
    public static final String KEY_LAST_BUG = "bssg_last_bug";
    //上一次关联的bug的筛选条件
    public static final String KEY_LAST_BUG_FILTER = "bssg_last_bug_filter";

    /**
     * Cached after the first successful lookup; stays null while no global context exists.
     */
    private static SharedPreferences sp;

    /**
     * Double-checked lazy creation: the unlocked read serves the usual case, and the second check
     * under the class lock keeps two threads from both creating the instance.
     */
    private static SharedPreferences getSp() {
        if (sp != null) {
            return sp;
        }

        synchronized (BSSGSPUtil.class) {
            if (sp != null) {
                return sp;
            }

            Context context = BSSGUtil.getGlobalContext();
            if (context == null) {
                // Returning without caching means a later call tries again once a context exists.
                return null;
            }

            sp = context.getSharedPreferences(KEY_BUG_SUBMIT, Context.MODE_PRIVATE);
            return sp;
        }
    }

    private static void setBoolean(String key, boolean value) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }

        // apply updates the in-memory value at once and saves to disk in the background, so a
        // following read already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return def;
        }

        return sp.getBoolean(key, def);
    }

    private static void setInt(String key, int value) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }

        sp.edit().putInt(key, value).apply();
    }

    private static int getInt(String key, int def) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return def;
        }

        return sp.getInt(key, def);
    }

    private static void setString(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }

        sp.edit().putString(key, value).apply();
    }

    /**
     * The empty string serves as the result both for a missing key and for no context; the
     * history, last-bug and filter readers treat it as an unset entry.
     */
    private static String getString(String key) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return "";
        }

        return sp.getString(key, "");
    }

    public static void setShowVideoSplitTips(boolean value) {
        setBoolean(KEY_SHOW_SPLIT_VIDEO_TIPS, value);
    }

    public static boolean getShowVideoSplitTips() {
        // Defaults to true, so the split-video tips show until they are turned off.
        return getBoolean(KEY_SHOW_SPLIT_VIDEO_TIPS, true);
    }

    public static void setLogToggle(boolean logToggle) {
        setBoolean(KEY_LOG_TOGGLE, logToggle);
    }

    public static boolean getLogToggle() {
        // Logging is on until the user turns it off.
        return getBoolean(KEY_LOG_TOGGLE, true);
    }

    public static void setABCToggle(boolean abc) {
        setBoolean(KEY_ABC_TOGGLE, abc);
    }

    public static boolean getShowGestureToggle() {
        return getBoolean(KEY_SHOW_TOUCH_GESTURE, true);
    }

    public static void setShowGestureToggle(boolean showGestureToggle) {
        setBoolean(KEY_SHOW_TOUCH_GESTURE, showGestureToggle);
    }

    public static int getLastDrawStyle() {
        // Style 3 applies until the user picks another one and it is saved.
        return getInt(KEY_DRAW_STYLE, 3);
    }

    public static void setLastDrawStyle(int style) {
        setInt(KEY_DRAW_STYLE, style);
    }

    public static int getLastDrawLineWidth() {
        // The default is 2 dp converted to pixels for the current display, so stored widths are in
        // pixels.
        return getInt(KEY_DRAW_LINE_WIDTH, BSSGUtil.dpToPx(2f));
    }

    public static void setLastDrawLineWidth(int width) {
        setInt(KEY_DRAW_LINE_WIDTH, width);
    }

    public static int getLastDrawLineColor() {
        // The default color is parsed from a hex string into an ARGB int, the same form that
        // setLastDrawLineColor stores.
        return getInt(KEY_DRAW_LINE_COLOR, Color.parseColor("#EA4E3F"));
    }

    public static void setLastDrawLineColor(int color) {
        setInt(KEY_DRAW_LINE_COLOR, color);
    }

    public static boolean getABCToggle() {
        // The toggle reads as on until it has been saved as off.
        return getBoolean(KEY_ABC_TOGGLE, true);
    }

    public static void setFloatViewX(int x) {
        setInt(KEY_FLOAT_VIEW_X, x);
    }

    /**
     * The caller supplies the default position, which is used until the floating button has been
     * moved and saved.
     */
    public static int getFloatViewX(int def) {
        return getInt(KEY_FLOAT_VIEW_X, def);
    }

    public static void setFloatViewY(int y) {
        setInt(KEY_FLOAT_VIEW_Y, y);
    }

    public static int getFloatViewY(int def) {
        return getInt(KEY_FLOAT_VIEW_Y, def);
    }

    /**
     * The value is a comma-separated list of display names, most recent first, as built by
     * addHistoryCreator.
     */
    public static void setHistoryCreator(String historyCreator) {
        setString(KEY_HISTORY_CREATOR, historyCreator);
    }

    public static String getHistoryCreator() {
        return getString(KEY_HISTORY_CREATOR);
    }

    public static void setHistoryProcessor(String historyProcessor) {
        setString(KEY_HISTORY_PROCESSOR, historyProcessor);
    }

    public static String getHistoryProcessor() {
        return getString(KEY_HISTORY_PROCESSOR);
    }

    public static void setRecentlyBills(String recentlyBills) {
        setString(KEY_RECENTLY_BILLS, recentlyBills);
    }

    public static String getRecentlyBills() {
        return getString(KEY_RECENTLY_BILLS);
    }

    /**
     * 添加最新一个提单创建者，最多保留10个
     */
    public static void addHistoryCreator(BSSGUser user) {
        // Example: stored "a,b,c" and user b give the list [a,b,c]; removing b gives [a,c];
        // inserting at the front gives [b,a,c], saved as "b,a,c". A name already present moves to
        // the front instead of appearing twice.
        String old = getHistoryCreator();
        String toAdd;
        // An empty value means no history yet, so the new name is stored alone instead of being
        // split.
        if (old.equals("")) {
            toAdd = user.getDisplayName();
        } else {
            String[] arr = old.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(arr));
            // remove(Object) drops only the first equal entry.
            list.remove(user.getDisplayName());
            list.add(0, user.getDisplayName());
            // With 11 names after insertion, the oldest one is cut off; subList is a view of the
            // copy and is joined right away.
            list = list.subList(0, Math.min(10, list.size()));
            toAdd = String.join(",", list);
        }
        setHistoryCreator(toAdd);
    }

    /**
     * 添加最新一个提单处理人，最多保留10个
     */
    public static void addHistoryProcessor(BSSGUser user) {
        // Same algorithm as addHistoryCreator, applied to the processor list; for example, stored
        // "p,q" and user q give "q,p".
        String old = getHistoryProcessor();
        String toAdd;
        if (old.equals("")) {
            toAdd = user.getDisplayName();
        } else {
            String[] arr = old.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(arr));
            list.remove(user.getDisplayName());
            list.add(0, user.getDisplayName());
            list = list.subList(0, Math.min(10, list.size()));
            toAdd = String.join(",", list);
        }
        setHistoryProcessor(toAdd);
    }

    /**
     * 显示提单页关联模板弹窗
     */
    public static void setKeyPopupTemplatesSelect(boolean popupTemplatesSelect) {
        setBoolean(KEY_POPUP_TEMPLATES_SELECT, popupTemplatesSelect);
    }

    public static boolean getKeyPopupTemplatesSelect() {
        // The template selection popup shows until this is saved as false.
        return getBoolean(KEY_POPUP_TEMPLATES_SELECT,true);
    }

    /**
     * 禁止二次确认弹窗
     */
    public static void setKeyNoPopupTemplatesSelect(boolean noPopupTemplatesSelect) {
        setBoolean(KEY_NO_POPUP_TEMPLATES_SELECT, noPopupTemplatesSelect);
    }

    public static boolean getKeyNoPopupTemplatesSelect() {
        // Off by default, so the confirmation still appears until the user suppresses it.
        return getBoolean(KEY_NO_POPUP_TEMPLATES_SELECT,false);
    }

    /**
     * 提单页模板默认填充+不再提醒
     */
    public static void setKeyNoPopupDefault(boolean noPopupDefault) {
        setBoolean(KEY_NO_POPUP_DEFAULT, noPopupDefault);
    }

    public static boolean getKeyNoPopupDefault() {
        // Off by default.
        return getBoolean(KEY_NO_POPUP_DEFAULT,false);
    }

    /**
     * 提单页模板填充最新模板
     */
    public static void setKeyNoPopupLastly(boolean noPopupDefault) {
        setBoolean(KEY_NO_POPUP_LASTLY, noPopupDefault);
    }

    public static boolean getKeyNoPopupLastly() {
        // On by default.
        return getBoolean(KEY_NO_POPUP_LASTLY,true);
    }

    /**
     * 是否召唤Bug搜索面板
     */
    public static boolean getKeyPopupBugPanelSelect() {
        // The bug search panel is shown until the user turns it off.
        return getBoolean(KEY_SHOW_BUG_SEARCH_PANEL, true);
    }

    /**
     * 设置显示or关闭Bug搜索面板
     */
    public static void setKeyPopupBugPanelSelect(boolean toShow) {
        setBoolean(KEY_SHOW_BUG_SEARCH_PANEL, toShow);
    }

    /**
     * 召唤Bug搜索面板时是否默认使用上一次的过滤条件
     */
    public static boolean getKeyUseLastBugFilter() {
        // On by default, so the last saved filter is reused.
        return getBoolean(KEY_USE_LAST_BUG_FILTER, true);
    }

    /**
     * 设置召唤Bug搜索面板时使用上一次还是默认过滤条件
     */
    public static void setKeyUseLastBugFilter(boolean use) {
        setBoolean(KEY_USE_LAST_BUG_FILTER, use);
    }

    /**
     * 是否只搜索处理人
     */
    public static boolean getOnlySearchProcessor() {
        // Off by default, so the search covers more than the processor.
        return getBoolean(KEY_ONLY_SEARCH_PROCESSOR, false);
    }

    /**
     * 设置是否只搜索处理人
     */
    public static void setOnlySearchProcessor(boolean enable) {
        setBoolean(KEY_ONLY_SEARCH_PROCESSOR, enable);
    }

    // 保存上一次关联的bug
    public static void setLastBug(BSSGBugInfo lastBugInfo) {
        try {
            // Saved as a JSON object with five fields that getLastBug reads back under the same
            // names.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", lastBugInfo.getId());
            jsonObject.put("name", lastBugInfo.getName());
            jsonObject.put("status", lastBugInfo.getStatus());
            jsonObject.put("statusKey", lastBugInfo.getStatusKey());
            jsonObject.put("currentOwner", lastBugInfo.getCurrentOwner());
            setString(KEY_LAST_BUG, jsonObject.toString());
        } catch (JSONException e) {
            BSSGLog.e(TAG, "setLastBug failed");
        }
    }

    public static BSSGBugInfo getLastBug() {
        // When nothing was saved, the stored value is empty and new JSONObject throws, so the
        // method logs and returns null; a missing field behaves the same way.
        try {
            String value = getString(KEY_LAST_BUG);
            JSONObject jsonObject = new JSONObject(value);
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            String status = jsonObject.getString("status");
            String statusKey = jsonObject.getString("statusKey");
            String currentOwner = jsonObject.getString("currentOwner");
            return new BSSGBugInfo(id, name, status, statusKey, currentOwner);
        } catch (JSONException e) {
            BSSGLog.e(TAG, "getLastBug failed");
            return null;
        }
    }

    public static void setLastBugFilter(List<BSSGToggleInfo> infoList) {
        // Only the keys of checked toggles are kept, in list order; for example, checked keys a
        // and c give "a,c". With none checked, an empty string is stored, which reads the same as
        // never set.
        List<String> checkedTypes = new ArrayList<>();
        for (BSSGToggleInfo info : infoList) {
            if (info.isChecked()) {
                checkedTypes.add(info.getKey());
            }
        }

        String types = String.join(",", checkedTypes);
        setString(KEY_LAST_BUG_FILTER, types);
    }

    /**
     * Returns the comma-joined keys saved by setLastBugFilter, or an empty string if there are
     * none.
     */
    public static String getLastBugFilter() {
        return getString(KEY_LAST_BUG_FILTER);
    }
}
