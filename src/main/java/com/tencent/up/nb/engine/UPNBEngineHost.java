/*
 * Configures a Hippy engine for the application: it collects the API providers returned by
 * getPackages and chooses the core script bundle. setCoreBundleLoader points the core loader at a
 * file inside an unpacked package folder. Until that finds a file, getCoreBundleLoader falls back
 * to base.android.jsbundle in the app's assets. The buffer bridge is turned on.
 */
package com.tencent.up.nb.engine;

import android.app.Application;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineHost;
import com.tencent.mtt.hippy.HippyGlobalConfigs;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyAssetBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyFileBundleLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UPNBEngineHost extends HippyEngineHost {

    private Application mApplication;
    private HippyBundleLoader coreBundleLoader;
    private List<HippyAPIProvider> hippyPackages = new ArrayList<>();
    private NBExceptionHandler.NBExceptionListener exceptionListener;

    public UPNBEngineHost( Application application, NBExceptionHandler.NBExceptionListener listener) {
        super(application);
        mApplication = application;
        exceptionListener = listener;
    }

    @Override
    protected List<HippyAPIProvider> getPackages() {
        // Returns the live list, not a copy, so providers added later show up through it.
        return hippyPackages;
    }

    public void addPackage( HippyAPIProvider hippyPackage ) {
        // The list starts empty, so this only re-creates it if it has somehow been set to null.
        if ( hippyPackages == null ){
            hippyPackages = new ArrayList<>();
        }
        hippyPackages.add( hippyPackage );
    }

    public void addPackages( List<HippyAPIProvider> extraPackages ) {
        if ( extraPackages == null ){
            return;
        }
        if ( hippyPackages == null ){
            hippyPackages = new ArrayList<>();
        }

        // Providers are appended after existing ones in the given order, with no duplicate check;
        // a null argument was ignored above.
        for (HippyAPIProvider provider : extraPackages) {
            hippyPackages.add( provider );
        }
    }

    /**
     * Prefers base.android.jsbundle over vendor.android.js inside bundlePath; if neither exists,
     * the previously set loader, or none, is kept.
     */
    public void setCoreBundleLoader( String bundlePath ) {
        File file = new File( bundlePath + File.separator + "base.android.jsbundle" );
        if ( file.exists() ) {
            coreBundleLoader = new HippyFileBundleLoader( file.getAbsolutePath()) ;
        } else {
            File vendorFile = new File( bundlePath + File.separator + "vendor.android.js" );
            if ( vendorFile.exists() ) {
                coreBundleLoader = new HippyFileBundleLoader( vendorFile.getAbsolutePath()) ;
            }
        }
    }

    @Override
    protected HippyBundleLoader getCoreBundleLoader() {
        if ( coreBundleLoader != null ) {
            return coreBundleLoader;
        }

        // A new asset loader is created on each call while no file loader has been set.
        return new HippyAssetBundleLoader( mApplication, "base.android.jsbundle");
    }

    @Override
    protected boolean enableHippyBufferBridge() {
        return true;
    }

    @Override
    public HippyGlobalConfigs getHippyGlobalConfigs() {
        return null;
    }
}
