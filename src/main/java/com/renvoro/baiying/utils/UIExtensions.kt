/*
 * Converts between dp and px using the display density of the given context.
 */
package com.renvoro.baiying.utils

import android.content.Context

// dp转px的扩展函数
fun dpToPx(context: Context, dp: Float): Int {
    val density = context.resources.displayMetrics.density
    // Adding 0.5 rounds to the nearest pixel, so 10dp at density 2.75 gives 27.5 + 0.5, which is
    // 28.
    return (dp * density + 0.5f).toInt()
}

// px转dp的扩展函数
fun pxToDp(context: Context, px: Float): Float {
    val density = context.resources.displayMetrics.density
    return px / density
}
