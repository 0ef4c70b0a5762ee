/*
 * Captures view contents into bitmaps and hides the soft keyboard. captureView and
 * captureTextureView draw a view synchronously into an RGB_565 bitmap of the view's size.
 * copyPixel asks PixelCopy to read a region of the window asynchronously, and reports the bitmap
 * or the failure through a CompletableFuture completed on the main looper.
 */
package com.renvoro.baiying.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import java.util.concurrent.CompletableFuture

object ViewUtils {
    fun captureView(view: View): Bitmap {
        // createBitmap throws when the width or height is zero, so the view must already be laid
        // out. RGB_565 drops alpha and lowers color depth.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun captureTextureView(textureView: TextureView): Bitmap {
        val bitmap = Bitmap.createBitmap(textureView.width, textureView.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        textureView.draw(canvas)
        return bitmap
    }

    /**
     * left, top, right and bottom are in view coordinates and cover the whole view by default.
     * right must exceed left and bottom must exceed top.
     */
    fun copyPixel(view: View, window: Window, left: Int = 0, top: Int = 0, right: Int = view.width, bottom: Int = view.height): CompletableFuture<Bitmap> {
        val result: CompletableFuture<Bitmap> = CompletableFuture()
        try {
            // Position of the view inside the window
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val locationX = location[0]
            val locationY = location[1]

            val bitmap = Bitmap.createBitmap(
                right - left,
                bottom - top,
                Bitmap.Config.RGB_565
            )
            // For example, a view at window position (0, 200) with top 10 and bottom 110 reads
            // window rows 210 to 310.
            PixelCopy.request(window, Rect(locationX + left, locationY + top, locationX + right, locationY + bottom), bitmap, PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {
                    result.complete(bitmap)
                } else {
                    result.completeExceptionally(Exception("PixelCopy failed"))
                }
            }, Handler(Looper.getMainLooper()))
        } catch (e: Exception) {
            // Errors thrown before the copy starts, such as a bad bitmap size, reach the caller
            // through the future instead of being thrown.
            result.completeExceptionally(e)
        }
        return result
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusView = activity.currentFocus
        // Without a focused view there is no window token, so the keyboard is left as it is.
        currentFocusView?.let {
            imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
