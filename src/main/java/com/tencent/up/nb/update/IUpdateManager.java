/*
 * Contract for requesting and downloading NB packages, reporting progress through an
 * IUpdateListener.
 */
package com.tencent.up.nb.update;

public interface IUpdateManager {
	void requestNBPackage(String url, IUpdateListener listener);
	void downloadNBPackage(); 
	void downloadNBPackage(String url, IUpdateListener listener);    
    void setNeedDownloadResult(boolean needDownloadResult);
}
