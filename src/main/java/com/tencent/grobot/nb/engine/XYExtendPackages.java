package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.component.NBWebViewController;
import com.tencent.grobot.nb.component.XYAnimatedImageViewController;
import com.tencent.grobot.nb.component.XYWaverController;
import com.tencent.grobot.nb.modules.XYPermissionModule;
import com.tencent.grobot.nb.modules.XYStoreModule;
import com.tencent.grobot.nb.modules.XYVoiceModule;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The assistant's Hippy package: its native modules (permissions, message store, voice) and
 * components (web view, animated image, waveform). It keeps the modules the engine made, to hand
 * them the activity's pause and resume (voice) and permission results (permissions).
 */
public class XYExtendPackages implements HippyAPIProvider {
    private XYVoiceModule voiceModule;
    private XYPermissionModule permissionModule;

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(final HippyEngineContext context) {
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules = new HashMap<>();
        modules.put(XYPermissionModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                permissionModule = new XYPermissionModule(context);
                return permissionModule;
            }
        });
        modules.put(XYStoreModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new XYStoreModule(context);
            }
        });
        modules.put(XYVoiceModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                voiceModule = new XYVoiceModule(context);
                return voiceModule;
            }
        });
        return modules;
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return new ArrayList<>();
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        controllers.add(NBWebViewController.class);
        controllers.add(XYAnimatedImageViewController.class);
        controllers.add(XYWaverController.class);
        return controllers;
    }

    public void onPause() {
        if (voiceModule != null) {
            voiceModule.onPause();
        }
    }

    public void onResume() {
        if (voiceModule != null) {
            voiceModule.onResume();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionModule != null) {
            permissionModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
