/*
 * Opens a URL in a Custom Tab using the given context, or else the top registered activity, and
 * does nothing when neither exists.
 */
package com.renvoro.baiying.utils

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

object WebUtil {
    fun openUrlInBrowser(context: Context? = null, url: String) {
        val uri = Uri.parse(url)
        val customTabsIntent = CustomTabsIntent.Builder().build()
        val targetContext = context ?: BCActivityManager.getTopActivity()
        targetContext?.let {
            customTabsIntent.launchUrl(it, uri)
        }
    }
}
