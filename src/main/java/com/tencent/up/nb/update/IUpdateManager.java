package com.tencent.up.nb.update;

/**
 * Contract for requesting and downloading NB packages, reporting results to an IUpdateListener.
 */
public interface IUpdateManager {
	void requestNBPackage(String version, IUpdateListener listener);
	void downloadNBPackage(); 
	void downloadNBPackage(String version, IUpdateListener listener);    
    void setNeedDownloadResult(boolean needDownloadResult);
}
