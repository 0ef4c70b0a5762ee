/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding, using a fixed key and IV, and returns
 * the ciphertext as uppercase hex text; toHex turns the cipher bytes into that text.
 */
package app.bridge

import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtil {
    private fun toHex(value: ByteArray): String {
        val list =  arrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'A',
            'B',
            'C',
            'D',
            'E',
            'F'
        )
        val r = CharArray(value.size * 2)
        var index = 0
        for(e in value)
        {
            // Masking with 0xFF turns the signed byte into 0..255, so byte 0xAF (-81) gives 175,
            // then 175 ushr 4 = 10 gives 'A' and 175 and 15 = 15 gives 'F'.
            var  v = e.toInt() and 0xFF;
            r[index++] = list[v ushr 4];
            r[index++] = list[v and 0x0F];
        }
        return String(r);
    }

    fun encryptAes(plaintext:String): String {
        val key = "YOUR_AES_KEY_16B"
        val iv = "YOUR_AES_IV_16B_"
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Key and IV are the UTF-8 bytes of the fixed strings; AES needs a 16, 24 or 32 byte key
        // and a 16 byte IV, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(StandardCharsets.UTF_8)))
        val bytes = cipher.doFinal(plaintext.toByteArray(StandardCharsets.UTF_8));
        return toHex(bytes)
    }
}
