/*
 * Stand-in for the Tencent Shadow plugin framework's plugin manager (here under
 * com.tencent.estv.shadow), which loads the live-video plugin zip and runs its activities and
 * static methods in the plugin process. The plugin (the live-video app) is not here and nothing of
 * it runs: each enter is recorded through Shadow's logger, under the name "Shadow", as
 * "enter <formId> {<extras>}" (the extras sorted by key, a nested bundle in braces). An enter that
 * names a plugin zip (PLUGIN_ZIP_PATH) fails unless that file opens as a zip holding config.json;
 * otherwise the callback hears that the enter is complete.
 */
package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.shadow.core.common.LoggerFactory;

import java.io.IOException;
import java.util.TreeSet;
import java.util.zip.ZipFile;

public class DynamicPluginManager {

    public void enter(Context context, long formId, Bundle bundle, EnterCallback callback) {
        LoggerFactory.getLogger("Shadow").info("enter " + formId + " " + describe(bundle));
        String zipPath = bundle.getString("PLUGIN_ZIP_PATH");
        String error = null;
        if (zipPath != null) {
            try (ZipFile zip = new ZipFile(zipPath)) {
                if (zip.getEntry("config.json") == null) {
                    error = "no config.json in " + zipPath;
                }
            } catch (IOException e) {
                error = "cannot open plugin zip " + zipPath + ": " + e.getMessage();
            }
        }
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onEnterError(error);
        } else {
            callback.onEnterComplete();
        }
    }

    private static String describe(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof Bundle ? describe((Bundle) value) : value);
        }
        return sb.append('}').toString();
    }
}
