package com.tencent.up.nb;

public interface ILoadListener {

	/**
	 * 下载结果回调
	 * @param succ 下载结果
	 */
	public void onDownloadResult(boolean succ);
	
	/*
	 * 加载结果回调
	 * @param succ 加载结果
	 */
	public void onLoadResult(boolean succ, boolean needDown);
}
