/*
 * Abstract device listener base that keeps one nullable connect listener for subclasses.
 */
package com.belmeno.mgpa.bilink.base

abstract class BaseConnectController : DeviceListener {
    protected var listener: DeviceConnectListener? = null

    companion object
}
