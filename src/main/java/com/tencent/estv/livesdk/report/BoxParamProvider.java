package com.tencent.estv.livesdk.report;

import com.tencent.box.trackLite.IParamProvider;
import com.tencent.estv.livesdk.pluginproc.InitData;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds to each reported event the plugin and skin versions in use at that moment.
 */
public class BoxParamProvider implements IParamProvider {
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("plugin_version", String.valueOf(InitData.getInstance().pluginVersion));
        params.put("skin_version", String.valueOf(InitData.getInstance().skinVersion));
        return params;
    }
}
