/*
 * Holds the Bluetooth LE service, characteristic and descriptor UUIDs as constants, each parsed
 * from its string by a lazy delegate on first access and then reused.
 */
package com.belmeno.mgpa.bilink.connect.ble

import java.util.UUID

internal object Characteristics {
    val UUID_SERVICE_DEVICE: UUID by lazy { UUID.fromString("edce7830-41a9-72a9-e5e3-6a0f6c66e3fa") }
    val WRITE_CHARACTERISTIC: UUID by lazy { UUID.fromString("edce7831-41a9-72a9-e5e3-6a0f6c66e3fa") }
    val WRITE_DESCRIPTOR: UUID by lazy { UUID.fromString("edce7833-41a9-72a9-e5e3-6a0f6c66e3fa") }
    val READ_CHARACTERISTIC: UUID by lazy { UUID.fromString("edce7834-41a9-72a9-e5e3-6a0f6c66e3fa") }
    val DESCRIP_NOTIFY: UUID by lazy { UUID.fromString("edce7835-41a9-72a9-e5e3-6a0f6c66e3fa") }
}
