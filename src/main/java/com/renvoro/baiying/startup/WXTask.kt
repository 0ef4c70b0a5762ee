package com.renvoro.baiying.startup

import android.content.Context
import com.renvoro.baiying.wxapi.WXEntryActivity
import com.rousetime.android_startup.AndroidStartup
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Creates the WeChat API object, which registers the app with WeChat.
 */
class WXTask : AndroidStartup<IWXAPI>() {
    override fun create(context: Context): IWXAPI = WXEntryActivity.wxApi()

    override fun dependencies() = listOf(BuglyTask::class.java)
}
