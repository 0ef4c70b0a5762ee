package app.bridge

import com.renvoro.baiying.utils.EncryptUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class CryptoUtilTest {
    @Test
    fun phoneNumbersAreAesEncrypted() {
        // Known answers (openssl enc -aes-128-cbc with the same key and IV): hex, and Base64 with Android's newline.
        assertEquals("F85A8F8E0630969B79AE83A5562DB6AD", CryptoUtil.encryptAes("13800000000"))
        assertEquals("+FqPjgYwlpt5roOlVi22rQ==\n", EncryptUtil.encryptAES("13800000000"))
    }
}
