/*
 * Stand-in for the host SDK's BiLink helper (com.belmeno.mgpa.function.BiLinkHelper), which the
 * BiLink module reaches by reflection for its cloud switch and cloud config. The host and its
 * cloud are not part of this tree: the switch and the config come from settings of this machine,
 * the system properties "mgpa.bilink.open" ("false" switches the module off) and
 * "mgpa.bilink.config" (the config as a JSON object; no config when unset).
 */
package com.belmeno.mgpa.function;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BiLinkHelper {

    public static boolean isFuncOpen() {
        return !"false".equals(System.getProperty("mgpa.bilink.open"));
    }

    public static JSONObject getConfig() throws JSONException {
        String config = System.getProperty("mgpa.bilink.config");
        return config == null ? null : new JSONObject(config);
    }

    /**
     * Whether the screen is shown on a presentation (wireless) display.
     */
    public static boolean isWirelessDisplaying() {
        Context context = AppUtil.getAppContext();
        DisplayManager dm = context == null ? null : (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }
}
