// Stand-in for JCore's JCollectionAuth (not served): records whether the user allowed the JiGuang
// SDKs to collect device data.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    @JvmStatic @Volatile var granted: Boolean? = null
        private set

    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) { granted = auth }
}
