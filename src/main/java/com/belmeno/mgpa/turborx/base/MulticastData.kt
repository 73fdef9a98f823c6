/*
 * Holds one device announcement and turns it into a JSON string. The public constructor takes
 * every field except version and always passes 1, so only the private constructor can set another
 * value.
 */
package com.belmeno.mgpa.turborx.base

import org.json.JSONObject

data class MulticastData private constructor(
  val role: Int?,
  val nickName: String?,
  val versionName: String?,
  val versionCode: Int?,
  val version: Int = 1,
  val deviceModel: String?,
  val deviceType: Int?,
  val fingerprint: String?,
  val protocol: Int?,
  val port: Int,
  val download: Boolean?,
  val dataAction: Int?,
  val secKey: String?,
  val secData: String?
) {
  constructor(
    role: Int?,
    nickName: String?,
    versionName: String?,
    versionCode: Int?,
    deviceModel: String?,
    deviceType: Int?,
    fingerprint: String?,
    protocol: Int?,
    port: Int,
    download: Boolean?,
    dataAction: Int?,
    secKey: String?,
    secData: String?
  ) : this(
    role,
    nickName,
    versionName,
    versionCode,
    1,
    deviceModel,
    deviceType,
    fingerprint,
    protocol,
    port,
    download,
    dataAction,
    secKey,
    secData
  )

  /**
   * version is not written. Android's JSONObject.put removes the key when the value is null, so
   * null fields are missing from the output rather than set to null; port is never null.
   */
  fun toJson(): String {
    return JSONObject().run {
      put("role", role)
      put("nickName", nickName)
      put("versionName", versionName)
      put("versionCode", versionCode)
      put("deviceModel", deviceModel)
      put("deviceType", deviceType)
      put("fingerprint", fingerprint)
      put("protocol", protocol)
      put("port", port)
      put("download", download)
      put("dataAction", dataAction)
      put("secKey", secKey)
      put("secData", secData)
    }.toString()
  }
}
