/*
 * Helpers that read switches and settings from config beans, read version numbers from plugin and
 * skin zip packages, and show debug toasts. Several methods read the shared InitData singleton
 * (localSwitch, tabConfigBean), so InitData must be filled before they run. A switch counts as on
 * only when its value is 1. Null beans, missing keys and unparsable strings all read as off. The
 * version readers extract a JSON file from the zip into FilePath.DIR_TMP, read one field from it,
 * and fall back to VERSION_UNKNOWN on any exception.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.estv.http.gson.JsonArray;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean.EntryTab;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ESTUtil {

    private final static String TAG = "livesdk_ESTUtil";

    /**
     * Marker returned by the version readers when no version could be read.
     */
    public static int VERSION_UNKNOWN = -1;

    /**
     * Null or empty input gives 0. A non-numeric string such as "abc" prints the stack trace and
     * also gives 0, so callers cannot tell it apart from "0".
     */
    public static int getIntVal(String str){
        if (TextUtils.isEmpty(str)) return 0;
        int i = 0;
        try {
            i = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static void debugToast(final Context context, final String msg) {
        // Does nothing unless the local Debug switch is on.
        if(!InitData.getInstance().localSwitch.Debug){
            return;
        }
        // Posting to the main looper lets callers on background threads show the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only a stored value that parses to 1 gives true. For example "1" is on, while "2", "" or an
     * absent key are off.
     */
    public static boolean getSwitch(AuthBean bean, String swKey){
        boolean result = false;
        if(bean == null) return result;
        if(bean.config_key == null) return result;
        Map<String, String> mapKey = bean.config_key;
        if(mapKey.containsKey(swKey)){
            int sw = getIntVal(mapKey.get(swKey));
            L.d(TAG, "switch = " + swKey + ", status = " + sw);
            result = sw == 1;
        }
        return result;
    }

    public static boolean getSwitch(TabConfigBean tabConfigBean, String productId) {
        boolean result = false;
        if(tabConfigBean == null) return result;
        if(tabConfigBean.product_tab_list == null) return result;
        if(TextUtils.isEmpty(productId)) return result;

        // The first entry whose product_id matches decides the result, and later duplicates are
        // ignored. A null product_id in an entry simply does not match.
        for (EntryTab entryTab : tabConfigBean.product_tab_list) {
            if(productId.equals(entryTab.product_id)){
                result = entryTab.product_switch == 1;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when the bean, its map or the key is missing.
     */
    public static String getCfg(AuthBean bean, String cfgKey) {
        if (bean == null) return null;
        if(bean.config_key == null) return null;
        Map<String, String> mapKey = bean.config_key;
        return mapKey.get(cfgKey);
    }

    public static long getPluginVersion(File zipFile) {
        long version = VERSION_UNKNOWN;
        try {
            // Reads the top-level "version" long. A zip without config.json, an unreadable file or
            // bad JSON all end in the catch block and return VERSION_UNKNOWN.
            FileUtils.copyFileFormZip(zipFile, "config.json", FilePath.DIR_TMP);
            File configJson = new File(FilePath.DIR_TMP, "config.json");
            String configStr = FileUtils.readFile2String(configJson, "UTF-8");
            JSONObject json = new JSONObject(configStr);
            version = json.optLong("version", VERSION_UNKNOWN);
        } catch (Exception e) {
            L.d(TAG, "getPluginVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    public static long getSkinVersion(File zipFile) {
        long version = VERSION_UNKNOWN;
        try {
            // The skin version is the build_time field of app_config.json, so skin versions
            // compare by build time.
            FileUtils.copyFileFormZip(zipFile, "app_config.json", FilePath.DIR_TMP);
            File configJson = new File(FilePath.DIR_TMP, "app_config.json");
            String configStr = FileUtils.readFile2String(configJson, "UTF-8");
            JSONObject json = new JSONObject(configStr);
            version = json.optLong("build_time", VERSION_UNKNOWN);
        } catch (Exception e) {
            L.d(TAG, "getSkinVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    /**
     * 获取可用产品列表
     */
    public static JsonArray getAvailableProductList() {
        // tabConfigBean is used without a null check here, so it must already be set in InitData.
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;
        JsonArray productList = new JsonArray();
        if (tabConfigBean.product_tab_list != null && tabConfigBean.product_tab_list.size() != 0) {
            for (EntryTab entryTab : tabConfigBean.product_tab_list) {
                // A product is listed if either its native or its H5 switch is 1. For example,
                // product_switch 0 with h5_switch 1 is still included.
                if (entryTab.product_switch == 1 || entryTab.h5_switch == 1) {
                    JsonObject jsonElement = new JsonObject();
                    jsonElement.addProperty("product_id", entryTab.product_id);
                    jsonElement.addProperty("product_name", entryTab.product_name);
                    productList.add(jsonElement);
                }
            }
        }
        return productList;
    }

    /**
     * 检查产品是否通过h5打开
     */
    public static boolean checkIfOpenedByH5(String productId) {
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;

        if (tabConfigBean.product_tab_list != null && tabConfigBean.product_tab_list.size() != 0) {
            for (EntryTab entryTab : tabConfigBean.product_tab_list) {
                // product_id is called on each entry, so entries need a non-null product_id. Every
                // matching entry is checked, and any one with h5_switch 1 gives true.
                if (entryTab.product_id.equals(productId)) {
                    if(entryTab.h5_switch == 1){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getBoxH5Url(String productId) {
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;
        if (tabConfigBean.product_tab_list != null && tabConfigBean.product_tab_list.size() != 0) {
            for (EntryTab entryTab : tabConfigBean.product_tab_list) {
                // Returns the first match's h5_url even when its H5 switch is off. It returns ""
                // when nothing matches or the list is null or empty.
                if (entryTab.product_id.equals(productId)) {
                    return entryTab.h5_url;
                }
            }
        }
        return "";
    }
}
