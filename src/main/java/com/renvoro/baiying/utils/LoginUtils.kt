/*
 * Treats the user as logged in when the stored token is not empty. Otherwise it asks the other
 * side of BCApplication.appChannel to show login by invoking gotoLogin on the UI thread.
 */
package com.renvoro.baiying.utils

import android.app.Activity
import android.content.Intent
import com.renvoro.baiying.BCApplication
import com.renvoro.baiying.MainActivity

object LoginUtils {
    val token: String
        get() = SharedPreferencesUtils.getString(SharedPreferencesUtils.KEY_TOKEN)
    val isLogin: Boolean
        get() = token.isNotEmpty()

    fun goToLogin(activity: Activity) {
        // Channel calls are posted to the UI thread, so goToLogin can be called from any thread.
        activity.runOnUiThread {
            BCApplication.appChannel.invokeMethod("gotoLogin", "")
        }
    }

    /**
     * Returns false when no token is stored and triggers login, but does not wait for the login to
     * finish.
     */
    fun checkAndLogin(activity: Activity): Boolean {
        var isLoginResult = true
        if (!isLogin) {
            isLoginResult = false
            goToLogin(activity)
        }
        return isLoginResult
    }


    fun goToChat(activity: Activity) {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
    }
}
