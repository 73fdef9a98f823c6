/*
 * Hosts a Hippy engine and its root view inside a RelativeLayout. Construction builds the engine
 * parameters and starts engine initialization with this view as listener. It takes the core JS
 * from the NB package directory, trying vendor.android.js first and then base.android.jsbundle,
 * and otherwise falls back to an asset. A successful onInitialized or onLoadResult posts to the
 * main thread, loads the module from the index file that matches the chosen core format, and adds
 * the returned root view after 300 ms. A failed init, a failed load result or a reported engine
 * exception leads to onClosedView, which detaches this view and destroys the module and the
 * engine.
 */
package com.tencent.up.nb.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.device.DefaultDeviceAdapter;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.ILoadListener;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.DeviceUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.engine.ExtendPackages;
import com.tencent.up.nb.engine.NBExceptionHandler;
import com.tencent.up.nb.image.DrawableTarget;

import java.io.File;
import java.util.ArrayList;

/**
 * NB界面内容显示View
 */
public class NBView extends RelativeLayout implements HippyEngine.EngineListener,ILoadListener
{
    private static final String TAG = "NBView";

    /**
     * Root view returned by loadModule; it is null until a module has been loaded, and release
     * passes it to destroyModule.
     */
    private HippyRootView mInstance;
    private HippyEngine mHippyEngine;
    private Context context;
    /**
     * Set in initHippy only when vendor.android.js exists; loadHippyView reads it to choose
     * index.android.js over index.android.jsbundle.
     */
    private boolean useNewHippyVersion = false;

    public NBView(Context context)
    {
        this(context, null, 0, null);
    }
    public NBView(Context context, ArrayList<HippyAPIProvider> hippyPackages) {
        this(context, null, 0, hippyPackages);
    }

    public NBView(Context context, AttributeSet attributeSet , ArrayList<HippyAPIProvider> hippyPackages){
        this(context, attributeSet, 0, hippyPackages);
    }

    /**
     * Engine initialization begins here with this object as the engine listener, so the later
     * callbacks can arrive right after construction.
     */
    public NBView(Context context, AttributeSet attributeSet, int defStyle, ArrayList<HippyAPIProvider> hippyPackage)
    {
        super(context, attributeSet, defStyle);
        this.context = context;
        initHippy(hippyPackage);
    }

    // 初始化Hippy引擎
    private void initHippy(ArrayList<HippyAPIProvider> hippyPackages)
    {
        TLog.d(TAG, "initHippy");
        HippyEngine.EngineInitParams initParams = new HippyEngine.EngineInitParams();
        initParams.context = context;                    // 上下文
        initParams.imageLoader = new DrawableTarget();   // 使用外部图片加载模块
        initParams.debugMode = ParamManager.isDebug();            // Debug模式
        initParams.enableLog = true;                     // 使能log
        File coreJSFile = new File(NBLoader.getInstance(context).getNBInfo().filePath
                + File.separator + "vendor.android.js");
        File coreJSFileOld = new File(NBLoader.getInstance(context).getNBInfo().filePath
                + File.separator + "base.android.jsbundle");
        // The core is chosen in this order: the new-format file in the package directory, then the
        // old-format file there, then base.android.jsbundle from assets; only the first case marks
        // the new Hippy version.
        if(coreJSFile.exists())
        {
            initParams.coreJSFilePath = coreJSFile.getPath();
            // 新版hippy框架
            TLog.d(TAG, "coreJSFilePath " + coreJSFile.getPath());
            useNewHippyVersion = true;
        }
        else if(!coreJSFileOld.exists())
        {
            // Reached when neither core file exists in the package directory.
            initParams.coreJSAssetsPath = "base.android.jsbundle";
            TLog.d(TAG, "coreJSAssetsPath");
        }
        else
        {
            initParams.coreJSFilePath = coreJSFileOld.getPath();
            TLog.d(TAG, "coreJSFilePath " + coreJSFileOld.getPath());
        }


        // exception处理，出现异常时回调，此处直接关闭并移除View
        initParams.exceptionHandler = new NBExceptionHandler(new NBExceptionHandler.NBExceptionListener() {
            @Override
            public void exception(String type, String info) {
                // 异常情况后直接关闭容器，不再加载
                TLog.e(TAG+"ViewHippy", info);
                // Any engine exception tears the view down; no recovery is attempted.
                onClosedView();
            }
        });
        initParams.deviceAdapter = new DefaultDeviceAdapter() {

            // Replaces the default adapter's revision. For the device model string "PEHM00", the
            // width and height in screenPhysicalPixels are overwritten from the display metrics.
            // For any other model, and when an input is null, the map is left unchanged.
            @Override
            public void reviseDimensionIfNeed(Context context, HippyMap dimensionMap, boolean useScreenDisplay,
                                               boolean sizeSystemUIVisibilityChange) {
                if (dimensionMap == null || context == null) {
                    return;
                }

                if ("PEHM00".equals(DeviceUtils.getSystemModel(context))) {
                    Log.d("NBView", "Catch model:PEHM00");
                    HippyMap screenPhysicalPixels = dimensionMap.getMap("screenPhysicalPixels");
                    if (screenPhysicalPixels == null) {
                        return;
                    }

                    DisplayMetrics dm = null;
                    // An Activity context gives metrics from its window's default display; any
                    // other context uses the resources' display metrics.
                    if (context instanceof Activity) {
                        WindowManager windowManager = ((Activity) context).getWindowManager();
                        if (windowManager == null) {
                            return;
                        }

                        Display defaultDisplay = windowManager.getDefaultDisplay();
                        if (defaultDisplay != null) {
                            dm = new DisplayMetrics();
                            defaultDisplay.getMetrics(dm);
                        }
                    } else {
                        Resources res = context.getResources();
                        if (res != null) {
                            dm = res.getDisplayMetrics();
                        }
                    }

                    if (dm == null) {
                        return;
                    }

                    // A zero dimension is skipped, so the value already in the map stays.
                    if (dm.widthPixels != 0) {
                        screenPhysicalPixels.pushInt("width", dm.widthPixels);
                    }
                    if (dm.heightPixels != 0) {
                        screenPhysicalPixels.pushInt("height", dm.heightPixels);
                    }
                }
            }
        };

        if (hippyPackages == null)
        {
            hippyPackages = new ArrayList<>();
        }
        // The list passed in is itself extended, so reusing one list for several views adds one
        // more ExtendPackages to it per view.
        hippyPackages.add(new ExtendPackages());
        initParams.providers = hippyPackages;
        mHippyEngine = HippyEngine.create(initParams);
        // Passing this view makes onInitialized the next step of the flow.
        mHippyEngine.initEngine(this);

    }

    public HippyEngine getHippyEngine() {
        return mHippyEngine;
    }

    /**
     * Hippy引擎初始化结果回调，初始化成功后，立即加载模块内容
     * {@link HippyEngine.EngineListener}
     *
     * @param statusCode statusCode
     * @param msg 引擎初始化后提示消息
     */
    @Override
    public void onInitialized(HippyEngine.EngineInitStatus statusCode, String msg)
    {
        TLog.e(TAG, "onEngineInitialized succ :" + statusCode + "，msg=" + msg);
        // onLoadResult branches the same way, so every successful callback from either source
        // starts one module load.
        if (statusCode == HippyEngine.EngineInitStatus.STATUS_OK)
        {
            // 引擎初始化成功，立即开始加载模块
            loadHippyView();
        }
        else
        {
            // 直接执行销毁操作
            onClosedView();
        }
    }

    @Override
    public void onLoadResult(final boolean succ, boolean useNB) {
        TLog.e(TAG, "onLoadResult succ :" + succ);
        if (succ)
        {
            // 加载成功，立即开始加载模块
            loadHippyView();
        }
        else
        {
            // 直接执行销毁操作
            onClosedView();
        }
    }

    /**
     * 初始化Hippy框架成功后，设置加载模块
     */
    private void loadHippyView()
    {
        TLog.e(TAG, "loadHippyView");
        // Module loading and view insertion are posted to the main thread whatever thread
        // delivered the callback.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
                // 准备上下文与加载的模块名
                loadParams.context = context;
                if(TextUtils.isEmpty(ParamManager.getModuleName()))
                {
                    // Fallback component name used when no module name is configured.
                    loadParams.componentName = "demo";
                    TLog.d("loadHippyView", "getModuleName null");
                }
                else
                {
                    loadParams.componentName = ParamManager.getModuleName();
                }

                // 准备加载的js文件路径
                if (ParamManager.isDebug())
                {
                    // 调试模式下，加载assets路径的js文件
                    if(useNewHippyVersion)
                    {
                        // Debug mode reads the entry bundle from assets, with the extension chosen
                        // to match the core picked in initHippy.
                        loadParams.jsAssetsPath = "index.android.js";
                    }
                    else
                    {
                        loadParams.jsAssetsPath = "index.android.jsbundle";
                    }

                }
                else
                {
                    // 正常模式下，使用NB包目录下的js文件
                    if(useNewHippyVersion)
                    {
                        // Release mode reads the entry bundle from the same package directory in
                        // which the core files were checked.
                        loadParams.jsFilePath = NBLoader.getInstance(context).getNBInfo().filePath
                                + File.separator + "index.android.js";
                    }
                    else
                    {
                        loadParams.jsFilePath = NBLoader.getInstance(context).getNBInfo().filePath
                                + File.separator + "index.android.jsbundle";
                    }
                    TLog.d("loadHippyView", "loadParams.jsFilePath " + loadParams.jsFilePath);
                }

                // The module starts with an empty parameter map.
                loadParams.jsParams = new HippyMap();  // 设置初始化的参数
                mInstance = mHippyEngine.loadModule(loadParams);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // 延时在主线程添加根View
                Handler handler = new Handler(Looper.getMainLooper());
                // The root view is attached on the main thread 300 ms after loadModule returns and
                // fills this layout.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NBView.this.addView(mInstance, params);
                        // setDefaultFocusHighlightEnabled exists only from API 26, hence the
                        // version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //关闭焦点高亮
                            mInstance.setDefaultFocusHighlightEnabled(false);//这个方法只有API>=26才有
                        }
                    }
                }, 300);

            }
        });
    }


    /**
     * 关闭hippyView，从父View中移除并释放引擎
     */
    public void onClosedView()
    {

        // Only when the view is attached to a ViewGroup is the app flagged as background, the view
        // removed and the engine released; a detached view keeps its engine.
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            NBApplication.getInstance().setBackground(true);
            ((ViewGroup)parent).removeView(this);
            release();
        }
    }

    //释放Hippy模块与引擎
    public void release() {
        Log.d("hippy", "release");
        // The module is destroyed before its engine.
        mHippyEngine.destroyModule(mInstance);
        mHippyEngine.destroyEngine();
    }

    @Override
    public void onDownloadResult(boolean succ) {
        //下载回调，只关注loadResult
    }
}
