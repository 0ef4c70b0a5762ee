package app.common

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageCompressor {
    /**
     * JPEG at the given quality (com.renvoro.baiying.bmpToByteArray writes PNG, where quality
     * has no effect); the bitmap is recycled after compression when asked.
     */
    fun compress(bmp: Bitmap, needRecycle: Boolean, quality: Int): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output)
        if (needRecycle) {
            bmp.recycle()
        }
        return output.toByteArray()
    }
}
