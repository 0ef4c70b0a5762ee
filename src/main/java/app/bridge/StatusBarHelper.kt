/*
 * Sets an activity's status bar to the given color, white by default, with a light-bar appearance
 * so the icons are drawn dark.
 */
package app.bridge

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

object StatusBarHelper {

    fun applyStatusBarColor(activity: Activity, color: Int = Color.WHITE) {
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        controller.isAppearanceLightStatusBars = true
        activity.window.isStatusBarContrastEnforced = false // 禁用系统对比度处理
        activity.window.statusBarColor = color
    }
}
