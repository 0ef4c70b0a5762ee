/*
 * Converts dp to px rounded to the nearest value, and px to dp unrounded, using the context's
 * density.
 */
package app.bridge

import android.content.Context

object DensityUtils {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
fun Context.pxToDp(px: Float): Float = (px) / resources.displayMetrics.density
