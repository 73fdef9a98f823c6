/*
 * Names publish failure codes as constants numbered consecutively from 1001 to 1007.
 */
package com.belmeno.mgpa.bilink.connect.honor

object PublishError {

    const val ERROR_BLUETOOTH_OFF = 1001

    const val ERROR_SCREEN_OFF = 1002

    const val ERROR_INVALID_PARAMETERS = 1003

    const val ERROR_ALREADY_DONE = 1004

    const val ERROR_SCAN_FAILED = 1005

    const val ERROR_ADV_FAILED = 1006

    const val ERROR_TOO_MANY_BLE_ADVERTISE = 1007
}
