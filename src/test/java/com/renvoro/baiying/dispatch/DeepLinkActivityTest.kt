/*
 * Sends launcher, deep link and push intents to the activity Android resolves for them, then
 * checks which activity each opens next, with what data and fromPush flag. start resolves the
 * intent through the package manager as the system would, sets the activity up, runs posted work
 * and tears it down once it has finished. next pops, in order, the intents the application was
 * asked to start. returning stores the first-launch flag so the splash is skipped, and most tests
 * call it first. The landing and openapp cases also depend on the home page's lifecycle and the
 * process foreground state, which the test drives itself.
 */
package com.renvoro.baiying.dispatch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.startup.InitializationProvider
import app.bridge.PrefsStore
import com.idlefish.flutterboost.FlutterBoost
import com.jeremyliao.liveeventbus.LiveEventBus
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.activity.EmptyActivity
import com.renvoro.baiying.activity.PortraitWebActivity
import com.renvoro.baiying.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import app.event.PushEvent

@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the activity Android resolves for [intent], runs what it posts and, once it finishes, destroys it. */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // Resolving through the manifest means an intent with no matching filter gives null and
        // fails here; the fallback case below avoids this by setting the class explicitly.
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val started = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
        idle()
        // Only an activity that has finished is paused, stopped and destroyed; one that stays open
        // remains live for the rest of the test.
        return started.get().also { if (it.isFinishing) started.pause().stop().destroy() }
    }

    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)
    /**
     * Marks the user as returning, so launches go straight to the home page.
     */
    private fun returning() = PrefsStore.putBoolean("flutter.firstLaunch", false)

    private fun assertHome(intent: Intent?, data: String?, fromPush: Boolean) {
        assertEquals(MainActivity::class.java.name, intent!!.component!!.className)
        assertEquals(data, intent.dataString)
        // The default is the opposite of the expected value, so a missing extra fails the check in
        // both cases.
        assertEquals(fromPush, intent.getBooleanExtra("fromPush", !fromPush))
    }

    @Test
    fun launcherOpensSplashOnFirstLaunchThenHome() {
        val first = start(launcher())
        val splashIntent = next()!!
        assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
        assertTrue(first.isFinishing)
        // The Dart first-launch page stores its flag through shared_preferences; the splash then opens the home page.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        // Written straight into FlutterSharedPreferences under the suffixed key, as Dart would;
        // the splash reacts with no idle, since the home intent is already there on the next line.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putBoolean(PrefsStore.suffixedKey("flutter.firstLaunch"), false).commit()
        assertHome(next(), null, false)
        assertTrue(splash.isFinishing)
        // Later launches go straight home.
        assertTrue(start(launcher()).isFinishing)
        assertHome(next(), null, false)
    }

    @Test
    fun homepageAndUnknownHostsOpenTheHomePageWithTheUri() {
        returning()
        start(view("baiying://homepage?tab=chat"))
        assertHome(next(), "baiying://homepage?tab=chat", false)
        // The manifest routes only its hosts here; another host reaching the activity still falls back home.
        assertNull(app.packageManager.resolveActivity(view("baiying://elsewhere"), 0))
        start(view("baiying://elsewhere/x").setClass(app, DeepLinkActivity::class.java))
        assertHome(next(), "baiying://elsewhere/x", false)
    }

    @Test
    fun landingPageAndOpenAppDependOnTheHomePage() {
        returning()
        // Android starts the manifest's providers (androidx.startup: process foreground tracking); Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // The encoded url parameter must arrive decoded in the web page's url extra.
        val landing = "baiying://landingpage?url=https%3A%2F%2Fexample.com%2Fa"
        // Home page not alive: it is started under the web page; openapp starts it.
        start(view(landing))
        next()!!.let {
            assertEquals(PortraitWebActivity::class.java.name, it.component!!.className)
            assertEquals("https://example.com/a", it.getStringExtra("url"))
        }
        // The home intent comes second, after the web page.
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        start(view("baiying://openapp"))
        assertHome(next(), null, false)
        assertNull(next())
        // Home page alive and in the foreground: openapp has nothing to do; the web page opens alone.
        FlutterBoost.instance().engine.dartExecutor.dartEnd.onMethod("baiying.baichuan.dev/chat") { _, _ -> null }
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle()
        // Drains everything the home page started, so the assertNull checks below see only the
        // deep links' intents.
        while (next() != null) Unit
        assertTrue(start(view("baiying://openapp")).isFinishing)
        assertNull(next())
        start(view(landing))
        assertEquals(PortraitWebActivity::class.java.name, next()!!.component!!.className)
        assertNull(next())
        // In the background: openapp brings the app forward through EmptyActivity, which then finishes.
        home.pause().stop()
        // Two seconds of looper time let the foreground tracking record the move to the background
        // before openapp runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        start(view("baiying://openapp"))
        val empty = next()!!
        assertEquals(EmptyActivity::class.java.name, empty.component!!.className)
        // Started in turn, EmptyActivity finishes itself.
        assertTrue(start(empty).isFinishing)
        home.destroy()
    }

    @Test
    fun pushPayloadSetsTheChannelPostsAnEventAndIsTracked() {
        returning()
        val events = mutableListOf<PushEvent>()
        // observeForever keeps collecting every PushEvent posted for the rest of the test.
        LiveEventBus.get(PushEvent::class.java).observeForever(Observer { events += it })
        val dart = FlutterBoost.instance().engine.dartExecutor.dartEnd
        // Reads the push channel back through the app channel after the main looper has run.
        fun channel() = dart.invokeHost("baiying.baichuan.dev/app", "getPushChannel", null).also { idle() }.value
        // The push payload rides on a launcher intent as a JSON string extra.
        fun push(extra: String) = start(launcher().putExtra("JMessageExtra", extra))

        push("""{"rom_type":2,"n_title":"t"}""")
        assertHome(next(), null, true)
        // A rom_type of 2 yields this channel string, and the tracked event records a cold start.
        assertEquals("huawei", channel())
        assertEquals(1, events.size)
        assertTrue(ShadowLog.getLogsForTag("analytics").any { it.msg.contains("page = push, event = item, params = {is_coldstart=true}") })
        // Malformed JSON and a non-numeric rom_type are ignored: no event, a plain home launch.
        ShadowLog.clear()
        assertTrue(push("""{"rom_type":""").isFinishing)
        assertHome(next(), null, false)
        push("""{"rom_type":"x"}""")
        assertHome(next(), null, false)
        // After the ignored payloads the channel reads back empty, although the first push had set
        // it, and events still holds only one entry.
        assertEquals("", channel())
        assertEquals(1, events.size)
        assertFalse(ShadowLog.getLogsForTag("analytics").any { it.msg.contains("page = push") })
    }
}
