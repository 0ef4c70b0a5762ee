package com.renvoro.baiying

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsThroughTheLauncherIntent() {
        val app = RuntimeEnvironment.getApplication() as BCApplication
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
        // A fresh install goes to the first-launch page; the launcher activity finishes after dispatching.
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The Flutter engine is set up and the app channel answers a call made from the Dart end.
        val reply = FlutterBoost.instance().engine.dartExecutor.dartEnd.invokeHost("baiying.baichuan.dev/app", "getAppVersion", null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("1.0.11", reply.value)
    }
}
