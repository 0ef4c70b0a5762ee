/*
 * Encodes a Bitmap as PNG bytes and can recycle the bitmap after compression. The 100 quality
 * setting has no effect on lossless PNG, and a failed stream close is only logged.
 */
@file:JvmName("UtilsKt")

package com.renvoro.baiying

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) {
        bmp.recycle()
    }
    val result = output.toByteArray()
    try {
        output.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}
