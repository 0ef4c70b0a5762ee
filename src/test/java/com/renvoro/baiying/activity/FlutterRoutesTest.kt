/*
 * Drives the Flutter route bridge the way Dart does, then checks which activity the host starts
 * for each push, with which extras, and how pop is answered. Every test first starts a home
 * Flutter container as host, because route calls go through the router channel of a running page.
 * route sends the call, runs the main looper so that posted work happens, and then reads the next
 * activity the application was asked to start. start builds whatever class an intent names, so a
 * test can open the page a route produced and check that page too.
 */
package com.renvoro.baiying.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.view.WindowCompat
import app.bridge.ActivityStack
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterRoutesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every message queued on the main looper; routing and activity setup post work there, so
     * assertions made before idling would see the earlier state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { idle() }

    /** The Flutter page Dart pushes from. */
    private val host = start(Intent(app, BCFlutterBoostActivity::class.java).putExtra("page_name", "home"))

    /** Dart's BoostNavigator call on the router channel; returns the host's answer and the activity it started. */
    private fun route(method: String, page: String, args: Map<String, Any> = emptyMap(), opaque: Boolean = true): Pair<Any?, Intent?> {
        // requestCode and uniqueId are fixed per page, so a push of profile must carry unique_id
        // u-profile; opaque is what selects the container class.
        val reply = FlutterBoost.instance().engine.dartExecutor.dartEnd.invokeHost("flutter_boost/native_router", method,
            mapOf("pageName" to page, "arguments" to args, "requestCode" to 7, "uniqueId" to "u-$page", "opaque" to opaque))
        idle()
        // nextStartedActivity removes the intent it returns, so each route sees only what it
        // started; second is null when nothing was started.
        return reply.value to shadowOf(app).nextStartedActivity
    }

    private fun Intent.target() = component!!.className

    @Test
    fun nativeRoutesOpenTheirActivities() {
        // A non-empty urlCallback is passed on as an extra, while an empty one is left out
        // entirely rather than copied as an empty string.
        val (_, chat) = route("pushNativeRoute", "chat", mapOf("urlCallback" to "https://cb"))
        assertEquals(MainActivity::class.java.name, chat!!.target())
        assertEquals("https://cb", chat.getStringExtra("urlCallback"))
        assertFalse(route("pushNativeRoute", "chat", mapOf("urlCallback" to "")).second!!.hasExtra("urlCallback"))
        assertEquals(DialogPageActivity::class.java.name, route("pushNativeRoute", "dialogPage").second!!.target())
        // settings has no activity of its own and lands on MainActivity, like chat.
        assertEquals(MainActivity::class.java.name, route("pushNativeRoute", "settings").second!!.target())
    }

    @Test
    fun flutterRoutesPickTheContainerByOpacityAndPopAnswersFalse() {
        val (_, opaque) = route("pushFlutterRoute", "profile", mapOf("from" to "chat"))
        assertEquals(BCFlutterBoostActivity::class.java.name, opaque!!.target())
        assertEquals("profile", opaque.getStringExtra("page_name"))
        assertEquals("u-profile", opaque.getStringExtra("unique_id"))
        assertEquals("opaque", opaque.getStringExtra("background_mode"))
        assertEquals(mapOf("from" to "chat"), opaque.getSerializableExtra("url_param"))
        // Opening the produced intent must read page_name back into pageName and put the page at
        // the top of ActivityStack.
        val page = start(opaque) as BCFlutterBoostActivity
        assertEquals("profile", page.pageName)
        assertEquals(page, ActivityStack.getTopActivity())

        val (_, sheet) = route("pushFlutterRoute", "sheet", opaque = false)
        assertEquals(TransparencyPageActivity::class.java.name, sheet!!.target())
        assertEquals("transparent", sheet.getStringExtra("background_mode"))
        // The transparent container sets no_animation as its pending enter transition, so it
        // appears without the default slide.
        assertEquals(R.anim.no_animation, shadowOf(start(sheet)).pendingTransitionEnterAnimationResourceId)

        val (handled, _) = route("popRoute", "profile")
        // popRoute replies false rather than true, yet it still finishes the profile page that was
        // pushed above.
        assertEquals(false, handled)
        assertTrue(page.isFinishing)
    }

    @Test
    fun loginRouteAddsTheLoginPageOnce() {
        val (_, intent) = route("pushFlutterRoute", "login", mapOf("from" to "chat"))
        assertEquals(LoginActivity::class.java.name, intent!!.target())
        // Built by hand instead of with start so that the controller is kept for the pause and
        // resume below.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        idle()
        // A second resume must not add the login fragment again: exactly one fragment sits in
        // fragment_container.
        login.pause().resume()
        idle()
        val fragments = login.get().supportFragmentManager.fragments
        assertEquals(1, fragments.size)
        assertEquals(R.id.fragment_container, fragments[0].id)
        assertEquals("login", fragments[0].requireArguments().getString("url"))
        // url_param comes back as a HashMap because it travels through the intent as a
        // Serializable.
        assertEquals(hashMapOf("from" to "chat"), fragments[0].requireArguments().getSerializable("url_param"))
    }

    @Test
    fun dialogAndTransparentPagesRequireTheTransparentMode() {
        val (_, dialog) = route("pushFlutterRoute", "dialogPage", opaque = false)
        assertEquals(DialogPageActivity::class.java.name, dialog!!.target())
        // In transparent mode the dialog page opens without an enter animation.
        assertEquals(R.anim.no_animation, shadowOf(start(dialog)).pendingTransitionEnterAnimationResourceId)
        // Opaque, either page fails fast.
        for (intent in listOf(route("pushFlutterRoute", "dialogPage").second!!, Intent(app, TransparencyPageActivity::class.java))) {
            // start rethrows the activity's failure, so runCatching sees an AssertionError; the
            // class name is the assertion message, naming the case that failed.
            assertTrue(intent.target(), runCatching { start(intent) }.exceptionOrNull() is AssertionError)
        }
    }

    @Test
    fun flutterPageFinishesOthersAndSetsTheStatusBarAfterCreate() {
        // Only created, not started, so the status bar and the finishing of other activities can
        // be checked both before and after the posted work runs.
        val top = Robolectric.buildActivity(BCFlutterBoostActivity::class.java,
            Intent(app, BCFlutterBoostActivity::class.java).putExtra("finish_others", true)).create()
        fun lightBar() = WindowCompat.getInsetsController(top.get().window, top.get().window.decorView).isAppearanceLightStatusBars
        // Nothing happens during onCreate itself; both effects wait for the main looper.
        assertFalse(host.isFinishing || lightBar())
        idle()
        assertTrue(host.isFinishing)
        // Dark icons for the white bar (Android 15 draws apps edge to edge, so the bar colour itself is not applied).
        assertTrue(lightBar())
        assertEquals(top.get(), ActivityStack.getTopActivity())
        top.destroy()
        // Destroying the page takes it off the top of ActivityStack.
        assertNotEquals(top.get(), ActivityStack.getTopActivity())
    }
}
