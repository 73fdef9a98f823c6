/*
 * Supplies the Hippy engine with one native module, JsCommonModule, and an empty list of view
 * controllers. Each call to the provider's get() creates a new JsCommonModule bound to the engine
 * context passed to getNativeModules, so module instances belong to that engine.
 * getJavaScriptModules returns null rather than an empty list.
 */
package com.tencent.up.nb.engine;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.modules.JsCommonModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendPackages implements HippyAPIProvider {

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules( final HippyEngineContext context ) {
        Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules = new HashMap<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>>();
        modules.put( JsCommonModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new JsCommonModule( context );
            }
        } );
        return modules;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        return new ArrayList<Class<? extends HippyViewController>>();
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return null;
    }

}
