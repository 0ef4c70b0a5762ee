/*
 * Exercises the bridge that turns messages posted by a web page into native actions. Each test
 * opens a BaseWebActivity and posts an action name with a data map. It then checks the effect on
 * Android (a started activity, toast, vibration or finish) or on the Dart end of the FlutterBoost
 * engine. Dart handlers are set with onMethod, and calls made toward Dart are read back from
 * dart.received. Function calls answer by evaluating script in the page's WebView, and unknown or
 * malformed messages must leave no trace.
 */
package app.jsbridge

import android.content.Intent
import android.os.Looper
import android.os.VibrationEffect
import android.os.vibrator.PrebakedSegment
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import app.bridge.OneKeyLoginManager
import com.google.gson.Gson
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.activity.*
import com.renvoro.baiying.model.BCUser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVibrator
import web.lastToast
import web.post

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val dart get() = FlutterBoost.instance().engine.dartExecutor.dartEnd
    private fun page() = openWebPage { BaseWebActivity.launch(it, "https://pages.example/", """{"k":1}""") }
    /**
     * Takes the newest call of that method, so earlier calls in the same test do not matter.
     */
    private fun received(method: String) = dart.received.last { it.method == method }.arguments

    @Test
    fun loginStartsOneKeyLoginFromChat() {
        // A handler answering null lets the native call on this channel complete.
        dart.onMethod("baiying.baichuan.dev/app") { _, _ -> null }
        page().post("app:login", mapOf("pendingPrompt" to "hello"))
        shadowOf(Looper.getMainLooper()).idle()
        // JVerification is not initialised here: its failure goes to Dart with the kept value.
        assertEquals(mapOf("from" to "chat", "code" to 6001, "operatorType" to "hello"), (received("gotoLogin") as Map<*, *>).filterKeys { it != "loginToken" && it != "extra" })
        assertFalse(OneKeyLoginManager.preLoginReady)
    }

    @Test
    fun openUrlPageUsesCustomTab() {
        val page = page()
        page.post("open:url:page", mapOf("url" to "https://news.example/a"))
        val started = shadowOf(page).nextStartedActivity
        assertEquals("https://news.example/a", started.dataString)
        // EXTRA_SESSION shows the URL went through CustomTabsIntent rather than a plain view
        // intent.
        assertTrue(started.action == Intent.ACTION_VIEW && started.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun pictureViewAndLoadingGoToHomePage() {
        dart.onMethod("baiying.baichuan.dev/chat") { _, _ -> null }
        dart.onMethod("baiying.baichuan.dev/app") { _, _ -> null }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val page = page()
        page.post("picture:view:open", mapOf("index" to 1.0, "urls" to listOf("https://img.example/1.png")))
        // The arguments reach Dart unchanged, with index still the Double it was posted as.
        assertEquals(mapOf("index" to 1.0, "urls" to listOf("https://img.example/1.png")), received("pictureView"))
        page.post("app:show:loading", mapOf("show" to true))
        // showLoading receives only the show flag, not the whole map.
        assertEquals(true, received("showLoading"))
    }

    @Test
    fun showsToast() {
        page().post("toast:show", mapOf("text" to "copied"))
        assertEquals("copied", lastToast)
    }

    @Test
    fun opensNativePage() {
        val page = page()
        page.post("open:url:native:page", mapOf("url" to "https://pages.example/next", "id" to 3.0))
        val started = shadowOf(page).nextStartedActivity
        assertEquals(PortraitWebActivity::class.java.name, started.component!!.className)
        assertEquals("https://pages.example/next", started.getStringExtra("url"))
        // The whole data map travels as one JSON string extra, and Gson reads its numbers back as
        // Double.
        assertEquals(mapOf("url" to "https://pages.example/next", "id" to 3.0), Gson().fromJson(started.getStringExtra("data"), Map::class.java))
        // portrait false selects the landscape activity; without the key the portrait one is used.
        page.post("open:url:native:page", mapOf("url" to "https://pages.example/wide", "portrait" to false))
        assertEquals(LandscapeWebActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun closesPage() {
        val page = page()
        page.post("app:close:page", null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun hapticFeedbackVibrates() {
        page().post("haptic:feedback", null)
        // The shadow keeps the effect's segments: a predefined effect is one prebaked segment.
        val segments = ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments").apply { isAccessible = true }.get(null) as List<*>
        // The effect is the predefined tick.
        assertEquals(VibrationEffect.EFFECT_TICK, (segments.single() as PrebakedSegment).effectId)
    }

    @Test
    fun functionCallsAnswerTokenAndAppInfo() {
        BCUser.setToken("tok9")
        val page = page()
        Settings.Secure.putString(page.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        page.post("function:", mapOf("fn" to "bc:token"))
        // Without jsCallback, the result is dispatched to window.__BC_EXTERNAL_STORE__ under the
        // action name, with the token in a String.raw template literal.
        assertEquals("window.__BC_EXTERNAL_STORE__.dispatch(`function:`, String.raw`tok9`);", shadowOf(page.inner).lastEvaluatedJavascript)
        page.post("function:", mapOf("fn" to "user:app:info", "jsCallback" to "onInfo"))
        val script = shadowOf(page.inner).lastEvaluatedJavascript
        // With jsCallback the reply is onInfo(`…`); stripping that wrapper leaves the device info
        // JSON.
        val info = Gson().fromJson(script.removePrefix("onInfo(`").removeSuffix("`)"), Map::class.java)
        // deviceId is the ANDROID_ID set above.
        assertEquals(listOf("android", "1.0.11", "a1b2c3"), listOf(info["os_name"], info["appVersion"], info["deviceId"]))
    }

    @Test
    fun unknownActionsAndMalformedMessagesAreDropped() {
        val page = page()
        val bridge = JsBridge(page, page.webFragment!!.webView)
        // dispatchAction returns false both for an unknown action and for a function: call with an
        // unknown fn.
        assertFalse(bridge.dispatchAction("app:unknown", emptyMap()) || bridge.dispatchAction("function:", mapOf("fn" to "nope")))
        ShadowLog.clear()
        // An unknown action, a toast whose data is not valid JSON, and a truncated message are
        // sent through the Rhino interface, as a page script would send them.
        for (message in listOf("""{"action":"app:unknown","data":""}""", """{"action":"toast:show","data":"{oops"}""", """{"action":"toast:show""""))
            (shadowOf(page.inner).getJavascriptInterface("Rhino") as JsBridge.JsInterface).postMessage(message)
        shadowOf(Looper.getMainLooper()).idle()
        // The two malformed ones are reported to the crash logger (UMeng, not initialised here, logs each).
        assertEquals(2, ShadowLog.getLogsForTag("UMCrash").count { it.msg.contains("not init") })
        // None of the three led to a toast, a started activity or a finish.
        assertTrue(lastToast == null && shadowOf(page).nextStartedActivity == null && !page.isFinishing)
        assertNull(shadowOf(page.inner).lastEvaluatedJavascript)
    }
}
