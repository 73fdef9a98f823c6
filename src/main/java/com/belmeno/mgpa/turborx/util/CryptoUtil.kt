/*
 * Groups stateless helpers for random hex tokens, SHA-256 hashing, RSA public-key encryption and
 * AES-CBC encryption and decryption, and returns text as hex or Base64. The string AES functions
 * wrap the byte ones: aesEncryptString encrypts the string's bytes and then Base64-encodes them,
 * and aesDecryptString Base64-decodes, decrypts and builds a String. Most failures are caught and
 * returned as an empty string, an empty array or null. rsaEncrypt catches nothing, so its
 * exceptions reach the caller.
 */
package com.belmeno.mgpa.turborx.util

import android.util.Base64

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

object CryptoUtil {

  // 16 个随机字节，转为 32 位小写十六进制字符串
  fun generateRandomHexString(): String {
    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    // The Byte is formatted as unsigned and padded to two digits, so -1 becomes "ff" and 10
    // becomes "0a".
    return bytes.joinToString("") { "%02x".format(it) }
  }

  /**
   * The result is always 64 lowercase hex characters, or null if creating the digest throws.
   */
  fun sha256Hex(input: String): String? {
    val bytes = input.toByteArray(Charsets.UTF_8)
    return try {
      val digest = MessageDigest.getInstance("SHA-256")
      val hash = digest.digest(bytes)

      // 将字节转换为十六进制字符串（小写）
      val result = CharArray(hash.size * 2)
      for (i in hash.indices) {
        // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and then "ff".
        val v = hash[i].toInt() and 0xFF
        // The high nibble is written first, so 0xA7 becomes 'a' then '7'.
        result[i * 2] = hexDigits[v ushr 4]
        result[i * 2 + 1] = hexDigits[v and 0x0F]
      }
      String(result)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  private val hexDigits = "0123456789abcdef".toCharArray()

  private val md5DigestInitializer = lazy {
    MessageDigest.getInstance("MD5")
  }

  /**
   * PKCS#1 v1.5 padding limits source to the key's byte length minus 11. Longer input makes
   * doFinal throw to the caller.
   */
  fun rsaEncrypt(source: String): String {
    val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB"
    val publicKeyBytes: ByteArray = Base64.decode(PUBLIC_KEY.toByteArray(), Base64.NO_WRAP)
    val x509 = X509EncodedKeySpec(publicKeyBytes)
    val keyFactory = KeyFactory.getInstance("RSA")
    val publicKey: PublicKey = keyFactory.generatePublic(x509)
    val cipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    cipher.init(Cipher.ENCRYPT_MODE, publicKey)
    val encryptByte: ByteArray = cipher.doFinal(source.toByteArray())
    // NO_WRAP keeps the Base64 output on one line with no newline characters.
    return String(Base64.encode(encryptByte, Base64.NO_WRAP))
  }

  fun aesDecryptString(data:String,key:String,iv:String):String{
    // Empty input returns the same "" as a failure, so callers cannot tell the two apart.
    if(data.isEmpty()||key.isEmpty()||iv.isEmpty()){
      return ""
    }

    var decryptString:String = ""
    try{
      // The key and iv are used as raw string bytes, so they must encode to exactly 32 and 16
      // bytes. Otherwise the result is "".
      val decryptedBytes: ByteArray = aesDecryptBytes(
        Base64.decode(data.toByteArray(), Base64.NO_WRAP),
        key.toByteArray(),
        iv.toByteArray()
      )
      if(decryptedBytes.isNotEmpty()){
        decryptString = String(decryptedBytes)
      }

    }catch (e: Exception) {
      e.printStackTrace()
    }
    return decryptString
  }
  /**
   * AES-256-CBC 解密，参数非法或解密失败时返回空数组
   */
  fun aesDecryptBytes(data: ByteArray?, keyStr: ByteArray?, ivStr: ByteArray?): ByteArray {
    if (data == null || data.isEmpty()) {
      return byteArrayOf()
    }

    // Only 32-byte keys pass this check, so 16- and 24-byte AES keys are rejected.
    if (keyStr == null || keyStr.size != 32) {
      return byteArrayOf()
    }

    if (ivStr == null || ivStr.size != 16) {
      return byteArrayOf()
    }
    try {
      val key = SecretKeySpec(keyStr, "AES")

      val iv = IvParameterSpec(ivStr)
      val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
      cipher.init(Cipher.DECRYPT_MODE, key, iv)
      // doFinal strips the PKCS5 padding. A wrong key or iv usually fails the padding check, which
      // throws and yields an empty array.
      return cipher.doFinal(data)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return byteArrayOf()
  }


  /**
   * AES-256-CBC 加密，参数非法或加密失败时返回空数组
   */
  fun aesEncryptBytes(data: ByteArray?, keyStr: ByteArray?, ivStr: ByteArray?): ByteArray {
    if (data == null || data.isEmpty()) {
      return byteArrayOf()
    }
    if (keyStr == null || keyStr.size != 32) {
      return byteArrayOf()
    }

    if (ivStr == null || ivStr.size != 16) {
      return byteArrayOf()
    }
    try {
      val key = SecretKeySpec(keyStr, "AES")

      val iv = IvParameterSpec(ivStr)
      val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
      cipher.init(Cipher.ENCRYPT_MODE, key, iv)
      // The output is the input length rounded up to the next multiple of 16. For example, 5 bytes
      // give 16 and 16 bytes give 32.
      return cipher.doFinal(data)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return byteArrayOf()
  }

  fun aesEncryptString(data:String,key:String,iv:String):String{
    if(data.isEmpty()||key.isEmpty()||iv.isEmpty()){
      return ""
    }

    var encryptString:String = ""
    try{
      val encryptedBytes: ByteArray = aesEncryptBytes(
        data.toByteArray(),
        key.toByteArray(),
        iv.toByteArray()
      )
      if(encryptedBytes.isNotEmpty()){
        // This Base64 form is what aesDecryptString decodes, so the same key and iv reverse it.
        encryptString = String(Base64.encode(encryptedBytes, Base64.NO_WRAP))
      }

    }catch (e: Exception) {
      e.printStackTrace()
    }
    return encryptString
  }
}
