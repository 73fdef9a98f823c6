/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): what one engine holds for its
 * modules and components: its native modules, its components, the app's image loader and error
 * handler.
 */
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.uimanager.RenderManager;

public class HippyEngineContext {
    private final HippyEngine.EngineInitParams params;
    private final HippyModuleManager moduleManager = new HippyModuleManager(this);
    private final RenderManager renderManager = new RenderManager();

    HippyEngineContext(HippyEngine.EngineInitParams params) {
        this.params = params;
    }

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }

    public RenderManager getRenderManager() {
        return renderManager;
    }

    public HippyImageLoader getImageLoader() {
        return params.imageLoader;
    }

    public void handleNativeException(Exception exception) {
        if (params.exceptionHandler != null) {
            params.exceptionHandler.handleNativeException(exception, true);
        }
    }
}
