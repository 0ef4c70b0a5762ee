/*
 * Reads the screen's width and height in pixels from the system display metrics on each access.
 */
package com.renvoro.baiying.utils

import android.content.res.Resources

object ScreenUtils {
    val screenWidth get() = Resources.getSystem().displayMetrics.widthPixels
    val screenHeight get() = Resources.getSystem().displayMetrics.heightPixels
}
