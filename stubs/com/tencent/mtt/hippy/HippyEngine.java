/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy). The script engine and its
 * renderer are not rebuilt: initEngine reads the core bundle (a file, else an asset), takes the
 * packages' native modules and view controllers and gives the page's sizes to the device adapter,
 * then tells the listener on the main thread (a core bundle that cannot be read fails the start).
 * loadModule reads the page's bundle and makes its root view; a bundle that cannot be read reaches
 * the exception handler as a script error. The page's calls of native modules and components go
 * through getEngineContext() (HippyModuleManager.callNatives, RenderManager). Steps are logged under
 * "Hippy".
 */
package com.tencent.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tencent.mtt.hippy.adapter.device.DefaultDeviceAdapter;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyFileBundleLoader;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.utils.ContextHolder;

import java.io.IOException;
import java.util.List;

public class HippyEngine {
    public enum EngineInitStatus { STATUS_OK, STATUS_ERR_BUNDLE, STATUS_WRONG_STATE }

    public interface EngineListener {
        void onInitialized(EngineInitStatus statusCode, String msg);
    }

    public static class EngineInitParams {
        public Context context;
        public HippyImageLoader imageLoader;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSFilePath;
        public String coreJSAssetsPath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public DefaultDeviceAdapter deviceAdapter;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsAssetsPath;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    private final EngineInitParams params;
    private final HippyEngineContext engineContext;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean destroyed;

    private HippyEngine(EngineInitParams params) {
        this.params = params;
        this.engineContext = new HippyEngineContext(params);
    }

    public static HippyEngine create(EngineInitParams params) {
        if (params == null || params.context == null) {
            throw new IllegalArgumentException("engine init params must have a context");
        }
        ContextHolder.initAppContext(params.context);
        return new HippyEngine(params);
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    public void initEngine(final EngineListener listener) {
        main.post(() -> {
            EngineInitStatus status = EngineInitStatus.STATUS_OK;
            String msg = "engine ready";
            HippyBundleLoader core = loader(params.coreJSFilePath, params.coreJSAssetsPath);
            try {
                if (destroyed) {
                    throw new IllegalStateException("engine destroyed");
                }
                core.load();
                if (params.providers != null) {
                    for (HippyAPIProvider provider : params.providers) {
                        engineContext.getModuleManager().addNativeModules(provider.getNativeModules(engineContext));
                        engineContext.getRenderManager().addControllers(provider.getControllers());
                    }
                }
                if (params.deviceAdapter != null) {
                    params.deviceAdapter.reviseDimensionIfNeed(params.context, dimensions(params.context), false, false);
                }
                ready = true;
            } catch (IOException e) {
                status = EngineInitStatus.STATUS_ERR_BUNDLE;
                msg = "core bundle " + core.getPath() + " can not be read: " + e;
            } catch (IllegalStateException e) {
                status = EngineInitStatus.STATUS_WRONG_STATE;
                msg = e.getMessage();
            }
            Log.i("Hippy", "initEngine " + status + " core " + core.getPath() + ": " + msg);
            listener.onInitialized(status, msg);
        });
    }

    public HippyRootView loadModule(ModuleLoadParams loadParams) {
        if (!ready) {
            throw new IllegalStateException("loadModule before the engine is ready");
        }
        final HippyBundleLoader bundle = loader(loadParams.jsFilePath, loadParams.jsAssetsPath);
        HippyRootView root = new HippyRootView(loadParams.context, loadParams.componentName, bundle.getPath());
        try {
            String script = bundle.load();
            Log.i("Hippy", "loadModule " + loadParams.componentName + " from " + bundle.getPath() + " (" + script.length() + " chars)");
        } catch (final IOException e) {
            Log.i("Hippy", "loadModule " + loadParams.componentName + " failed: " + e);
            main.post(() -> {
                if (params.exceptionHandler != null) {
                    params.exceptionHandler.handleJsException(new HippyJsException("bundle " + bundle.getPath() + " can not be read", String.valueOf(e)));
                }
            });
        }
        return root;
    }

    public void destroyModule(HippyRootView root) {
        if (root != null) {
            root.removeAllViews();
            Log.i("Hippy", "destroyModule " + root.getName());
        }
    }

    public void destroyEngine() {
        destroyed = true;
        ready = false;
        engineContext.getModuleManager().destroy();
        Log.i("Hippy", "destroyEngine");
    }

    private HippyBundleLoader loader(String filePath, String assetsPath) {
        return filePath != null ? new HippyFileBundleLoader(filePath) : new HippyAssetBundleLoader(params.context, String.valueOf(assetsPath));
    }

    private static HippyMap dimensions(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        HippyMap dimensions = new HippyMap();
        for (String key : new String[]{"windowPhysicalPixels", "screenPhysicalPixels"}) {
            HippyMap size = new HippyMap();
            size.pushInt("width", dm.widthPixels);
            size.pushInt("height", dm.heightPixels);
            dimensions.pushMap(key, size);
        }
        return dimensions;
    }
}
