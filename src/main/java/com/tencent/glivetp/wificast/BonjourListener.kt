/*
 * Callbacks the scan reports through: when the service search starts and stops, and updated lists
 * of discovered BonjourInfo entries.
 */
package com.tencent.glivetp.wificast

import java.util.ArrayList

interface BonjourListener {
    /**
     * 开始搜索网络服务
     */
    fun onStartSearchNetServiceBrowser()

    /**
     * 结束搜索网络服务
     */
    fun onStopSearchNetServiceBrowser()

    /**
     * 更新搜索结果
     * @param bonjourList ArrayList<BonjourInfo>
     */
    fun onControllerDnsUpdate(bonjourList: ArrayList<BonjourInfo>)
}
