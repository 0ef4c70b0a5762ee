/*
 * Toggles the keep-screen-on flag and converts or measures with system display metrics. dpToPx
 * rounds, so 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
 */
package app.bridge

import android.app.Activity
import android.content.res.Resources
import android.view.WindowManager

object ScreenUtils {
    fun setKeepScreenOnFlag(activity: Activity, keepScreenOn: Boolean) {
        // Infix 'and' binds tighter than '!=', so this tests whether the flag bit is set.
        val keepScreenOnFlag = activity.window.attributes.flags and
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

        if (keepScreenOn) {
            // 亮屏
            if (!keepScreenOnFlag) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } else {
            // 取消亮屏
            if (keepScreenOnFlag) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * 根据dpi转换尺寸
     */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    fun setKeepScreenOn(keepScreenOn: Boolean) {
        // Targets the last pushed activity and does nothing if ActivityStack is empty. The flag
        // change runs on that activity's UI thread.
        val activity = ActivityStack.getTopActivity() ?: return
        activity.runOnUiThread {
            setKeepScreenOnFlag(activity, keepScreenOn)
        }
    }
}
