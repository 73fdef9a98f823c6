package com.tencent.tmgp.Common;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
interface requestPermissionFunction {
	
	/**
	 @param tAccept     whether to accept the request
	 */
	public abstract void requestPermissionCallback(boolean tAccept);

}
