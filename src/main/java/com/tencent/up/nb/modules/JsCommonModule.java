/*
 * Native module that Hippy JavaScript calls by the names in the annotations. It forwards log
 * events and action strings to the listener obtained from NBLoader, returns parameters and the app
 * version through Promises, and opens URLs with a view intent. Methods that produce data resolve a
 * Promise instead of returning a value.
 */
package com.tencent.up.nb.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.DeviceUtils;
import com.tencent.up.nb.common.TLog;

@HippyNativeModule(name = JsCommonModule.CLASSNAME)
public class JsCommonModule extends HippyNativeModuleBase {

    static final String CLASSNAME = "JsCommonModule";

    public JsCommonModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "reportLog")
    public void reportLog(HippyMap map) {
        // Nothing is reported for a null map; otherwise certificate and event go to reportEventLog
        // as read, with no checks.
        if (map == null)
            return;
        String certificate = map.getString("certificate");
        String event = map.getString("event");
        NBLoader.getINBListener().reportEventLog(certificate, event);
    }

    @HippyMethod(name = "getParameters")
    public void getParameters(Promise promise) {
        if (promise == null) {
            return;
        }
        HippyMap map = new HippyMap();
        // JS receives an object whose parameters field holds the full string from
        // ParamManager.getAllParam.
        map.pushString("parameters", ParamManager.getAllParam());// parameters into map
        if (promise != null) {
            promise.resolve(map); // back to JS for result
        }

        TLog.d("getParameters", "getParameters = " + map.toString());

    }

    @HippyMethod(name = "openURL")
    public void openURL(String url) {
        try {
            // Any exception while building the intent or starting the activity is caught and
            // logged, so JS never sees an error; nothing starts when NBApplication.self() is null.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            Context context = NBApplication.self();
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            TLog.d("openURL", "openUrl failed, ex=" + e);
        }
    }

    @HippyMethod(name = "getNativeVersion")
    public void getNativeVersion(Promise promise) {
        if (promise != null) {
            // Resolves with DeviceUtils.verName as a plain string.
            promise.resolve(DeviceUtils.verName);
        }

    }

    @HippyMethod(name = "log")
    public void log(HippyMap map) {
        String logStr = map.getString("msg");
        TLog.d("Weblog", logStr);
    }

    @HippyMethod(name = "callNativeAction")
    public void callNativeAction(String data) {
        TLog.d("callNativeAction", data);
        // data is passed through unparsed, so its format is up to the listener.
        NBLoader.getINBListener().callNativeAction(data);
    }

}
