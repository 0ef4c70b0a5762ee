/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using a fixed key and IV taken from UTF-8
 * strings, and returns the result as Base64 text. encryptPhoneNum reads the stored phone number,
 * or an empty string if none is stored, and encrypts it again on every access.
 */
package com.renvoro.baiying.utils

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptUtil {
    fun encryptAES(plaintext: String): String {
        val key = "YOUR_AES_KEY_16B"
        val iv = "YOUR_AES_IV_16B_"

        // AES needs a key of 16, 24 or 32 bytes and an IV of 16 bytes, so cipher.init throws
        // unless these strings encode to those lengths in UTF-8.
        val keyBytes = key.toByteArray(StandardCharsets.UTF_8)
        val ivBytes = iv.toByteArray(StandardCharsets.UTF_8)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val secretKeySpec = SecretKeySpec(keyBytes, "AES")
        val ivParameterSpec = IvParameterSpec(ivBytes)

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
        val plaintextBytes = plaintext.toByteArray(StandardCharsets.UTF_8)
        // With PKCS5 padding, even an empty plaintext yields one full 16-byte block.
        val encryptedBytes = cipher.doFinal(plaintextBytes)

        // Base64.DEFAULT wraps lines, so the returned text ends with a newline.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }

    val encryptPhoneNum: String
        get() = encryptAES(
            SharedPreferencesUtils.getString(
                SharedPreferencesUtils.KEY_PHONE,
                ""
            )
        )
}
