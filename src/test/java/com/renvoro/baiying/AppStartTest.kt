/*
 * Starts the app the way the launcher does. launch resolves the package's launch intent, builds
 * whichever activity it names and returns it. The tests then check three things: a fresh install
 * is sent to SplashActivity, the FlutterBoost engine is ready so the app channel answers Dart
 * calls, and openUrl from the splash page opens a custom tab.
 */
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
    private val app = RuntimeEnvironment.getApplication() as BCApplication
    /**
     * The activity class comes from the intent's component, so the test follows whatever activity
     * the launch intent names.
     */
    private fun launch(): android.app.Activity = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.let { launch ->
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
    }

    @Test
    fun startsThroughTheLauncherIntent() {
        val activity = launch()
        // A fresh install goes to the first-launch page; the launcher activity finishes after dispatching.
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The Flutter engine is set up and the app channel answers a call made from the Dart end.
        val reply = FlutterBoost.instance().engine.dartExecutor.dartEnd.invokeHost("baiying.baichuan.dev/app", "getAppVersion", null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Matches the appVersion the web bridge reports in JsBridgeTest.
        assertEquals("1.0.11", reply.value)
    }

    @Test
    fun firstLaunchPageOpensLinks() {
        // The splash page is built from the intent the launcher activity started.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(launch()).nextStartedActivity).setup().get()
        FlutterBoost.instance().engine.dartExecutor.dartEnd.invokeHost("baiying.baichuan.dev/app", "openUrl", "https://docs.example.net/terms")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val tab = shadowOf(splash).nextStartedActivity
        // The link leaves the app as a view intent started from the splash page.
        assertEquals(Intent.ACTION_VIEW to "https://docs.example.net/terms", tab.action to tab.dataString)
    }
}
