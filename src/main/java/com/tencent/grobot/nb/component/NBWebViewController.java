/*
 * Registers NBWebView with Hippy under that name: it creates the views, loads pages from the
 * pageUrl prop or a loadPage call, and fills each view's prefix table from the jumpList prop.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.grobot.common.TLog;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HippyController(name = "NBWebView")
public class NBWebViewController extends HippyViewController<NBWebView> {

    private static final String TAG = "NBWebViewController";

    @Override
    protected NBWebView createViewImpl(Context context) {
        return new NBWebView(context);
    }
    @Override
    protected void onManageChildComplete(NBWebView view) {
        TLog.d(TAG, "onManageChildComplete");
    }

    @Override
    public void dispatchFunction(NBWebView view, String functionName, HippyArray params) {
        // loadPage takes the URL at index 0; every call, known or not, is then also passed to the
        // base controller.
        switch (functionName) {
            case "loadPage":
                view.loadUrl(params.getString(0));
                break;
            default:
                break;
        }
        super.dispatchFunction(view, functionName, params);
    }

    @HippyControllerProps(name = "pageUrl", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setUrl(NBWebView webView, String pageUrl) {
        if (!pageUrl.startsWith("http")) {
            pageUrl = "http://" + pageUrl;
        }
        webView.loadUrl(pageUrl);
    }

    @HippyControllerProps(name = "jumpList", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void jumplist(NBWebView webView, String jumpList) {
        try {
            // jumpList is a JSON array of objects with prefix and errUrl. Items that are not
            // objects or have no non-empty prefix are skipped, and a missing errUrl gives an empty
            // fallback. Text that is not a JSON array, including the empty default, adds nothing
            // and is only logged.
            JSONArray array = new JSONArray(jumpList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                String prefix = object.optString("prefix", null);
                if (!TextUtils.isEmpty(prefix)) {
                    webView.addJumpItem(prefix, object.optString("errUrl", ""));
                }
            }
        } catch (JSONException e) {
            TLog.d(TAG, "jumplist parsed json failed." + e.getMessage());
        }
    }
}
