/*
 * Provides a shared base that starts MainActivity through its own launch intent with a fake Dart
 * end attached, then tests the home page. Covered are the first load with cookie, user agent and
 * JS bridge, and restoring the last session URL. Also covered are touch and button events, the
 * drawer and its page snapshot, network and page-error handling, and handlers that forward to the
 * home page. home() prepares login state and channel handlers before the activity exists, and
 * call() and idle() move the main looper forward. The host's messages to Dart are read back
 * through sent(), filtered by channel and method.
 */
package com.renvoro.baiying

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.jsbridge.JsBridge
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.common.appinfo.BCAppInfo
import com.renvoro.baiying.common.appinfo.BCAppInfoApi
import com.renvoro.baiying.utils.SharedPreferencesUtils as Prefs
import io.flutter.plugin.common.MessageCodec
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home page started through MainActivity.launch, with the Dart end listening on the chat and app channels. */
abstract class HomeScreenTestBase {
    protected val chat = "baiying.baichuan.dev/chat"
    /**
     * A getter, so every access reads the dartEnd of the engine FlutterBoost holds at that moment.
     */
    protected val dart get() = FlutterBoost.instance().engine.dartExecutor.dartEnd
    protected val app get() = RuntimeEnvironment.getApplication() as BCApplication
    protected val base = ApiHostConfig.getBaseUrl()
    /**
     * Advances the main looper by ms and runs the tasks due in that span; with 0 it runs only what
     * is already due.
     */
    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Invokes a host method on the chat channel as Dart would, then idles, so the answer and any
     * posted work are in place when it returns.
     */
    protected fun call(m: String, a: Any? = null) = dart.invokeHost(chat, m, a).also { idle() }
    /**
     * The arguments of every message the host sent with this method on this channel, in send
     * order; the channel defaults to chat.
     */
    protected fun sent(m: String, ch: String = chat) = dart.received.filter { it.channel == ch && it.method == m }.map { it.arguments }
    /**
     * The framework WebView behind MainActivity's webView wrapper, the object the Robolectric
     * shadow tracks for loads, scripts and reloads.
     */
    protected val MainActivity.inner get() = webView.view as android.webkit.WebView
    protected fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    protected fun Activity.vis(id: Int) = v<View>(id).visibility
    /**
     * The url argument of the fragment in a container, or null when the container holds no
     * fragment.
     */
    protected fun MainActivity.fragmentUrl(id: Int) = supportFragmentManager.findFragmentById(id)?.requireArguments()?.getString("url")

    /**
     * The token is written before launch, so the activity starts with that login state. Both
     * channels answer null to whatever the host sends. MainActivity.launch runs from a plain
     * activity, and the intent it starts builds MainActivity, so the launch extras are the real
     * ones.
     */
    protected fun home(token: String = "tok") = run {
        Prefs.putString(Prefs.KEY_TOKEN, token)
        dart.onMethod(chat) { _, _ -> null }
        dart.onMethod("baiying.baichuan.dev/app") { _, _ -> null }
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        MainActivity.launch(from, null, false)
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(from).nextStartedActivity).setup().also { idle() }
    }

    /** Draws frames while time passes: the drawer slides in computeScroll. */
    protected fun MainActivity.frames() = repeat(30) { idle(20); window.decorView.draw(Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.RGB_565))) }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : HomeScreenTestBase() {
    @Test
    fun startsThePageWithSessionUserAgentAndBridge() {
        val c = home()
        val a = c.get()
        // The page loads the base URL, and the stored token becomes the next-auth.session-token
        // cookie for it.
        assertEquals(base, shadowOf(a.inner).lastLoadedUrl)
        assertEquals("next-auth.session-token=tok", android.webkit.CookieManager.getInstance().getCookie(base))
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        val s = a.inner.settings
        // The user agent ends with the installed version name; JavaScript and DOM storage are both
        // enabled.
        assertTrue(s.userAgentString.endsWith(" _bc_app_version: $version") && s.javaScriptEnabled && s.domStorageEnabled)
        // The bottom container holds the mainContainer fragment, and onMainStart is sent exactly
        // once.
        assertEquals("mainContainer" to 1, a.fragmentUrl(R.id.fl_bottom_container) to sent("onMainStart").size)
        var onMain = false
        // Replaces the chat handler to record whether jsMessage is delivered on the main thread.
        dart.onMethod(chat) { m, _ -> if (m == "jsMessage") onMain = Looper.myLooper() == Looper.getMainLooper(); null }
        val rhino = shadowOf(a.inner).getJavascriptInterface("Rhino") as MainActivity.JsInterface
        // postMessage is called from a background thread, the way WebView calls JavaScript
        // interfaces. The message still reaches Dart on the main looper once it idles.
        Thread { rhino.postMessage("{}") }.apply { start(); join() }
        idle()
        assertEquals(listOf("{}") to true, sent("jsMessage") to onMain)
        // BCAppInfoApi answers through its pigeon codec with a list whose first item is the
        // BCAppInfo.
        @Suppress("UNCHECKED_CAST")
        val info = dart.sendToHost("dev.flutter.pigeon.baiying_app.BCAppInfoApi.getBCAppInfo", null, BCAppInfoApi.codec as MessageCodec<Any>)
        assertEquals("1.0.0(1)", ((info.value as List<*>)[0] as BCAppInfo).appVersion)
        // Stopping sends onMainStop once and saves the loaded URL with the leave time, which must
        // be within the last minute.
        c.stop()
        assertEquals(1 to base, sent("onMainStop").size to Prefs.getString(Prefs.KEY_RECENTLY_SESSION_URL))
        assertTrue(System.currentTimeMillis() - Prefs.getLong(Prefs.KEY_RECENTLY_LEAVE_APP_TS) < 60_000)
    }

    @Test
    fun sessionUrlIsRestoredWithinOneHourForLoggedInUsers() {
        val saved = base + "chat/42"
        // Seeds a saved URL and a leave time some minutes back, launches with the given token and
        // returns the URL the page loaded.
        fun urlAfter(minutes: Long, token: String): String? {
            Prefs.putString(Prefs.KEY_RECENTLY_SESSION_URL, saved)
            Prefs.putLong(Prefs.KEY_RECENTLY_LEAVE_APP_TS, System.currentTimeMillis() - minutes * 60_000)
            return shadowOf(home(token).get().inner).lastLoadedUrl
        }
        // After 40 minutes with a token the saved URL is restored. After 61 minutes, or with an
        // empty token, the base URL loads instead.
        assertEquals(listOf(saved, base, base), listOf(urlAfter(40, "tok"), urlAfter(61, "tok"), urlAfter(1, "")))
        // The last urlAfter call left an empty token, so this activity runs logged out, and the
        // seeded URL must survive its stop.
        Robolectric.buildActivity(MainActivity::class.java).setup().stop() // logged out: nothing saved
        assertEquals(saved, Prefs.getString(Prefs.KEY_RECENTLY_SESSION_URL))
    }

    @Test
    fun pageTouchButtonsRecordingAndGalleryPickSendEvents() {
        val a = home("").get()
        // Robolectric runs no page lifecycle, so onPageStarted is called on the client directly.
        shadowOf(a.inner).webViewClient.onPageStarted(a.inner, base, null)
        // A touch down on the page sends closePanel only after 150 ms: it has not been sent at 149
        // ms and has been sent once at 150.
        a.inner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle(149)
        val early = sent("closePanel").size
        idle(1)
        assertEquals(listOf(1, 0, 1), listOf(sent("onPageStarted").size, early, sent("closePanel").size))
        a.v<View>(R.id.button_new_session).performClick() // logged out: both wait for login
        a.v<View>(R.id.button_drawer).performClick()
        idle()
        // Each of the two clicks sends waitingForLogin on the chat channel and gotoLogin on the
        // app channel.
        assertEquals(2 to 2, sent("waitingForLogin").size to sent("gotoLogin", "baiying.baichuan.dev/app").size)
        // With a token, the new-session button sends onTapNewSession. cancel_share, with no share
        // image showing, sends cancelShare.
        Prefs.putString(Prefs.KEY_TOKEN, "tok")
        a.v<View>(R.id.button_new_session).performClick()
        a.v<View>(R.id.cancel_share).performClick()
        assertEquals(1 to 1, sent("onTapNewSession").size to sent("cancelShare").size)
        // Activity-level moves reach Dart only while the ASR page is shown. Coordinates are
        // divided by density, so at density 1.5 the move becomes x 20.0 and y 40.0.
        val move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30f, 60f, 0)
        a.dispatchTouchEvent(move) // not recording: not sent
        call("showAsrPage")
        a.dispatchTouchEvent(move)
        val d = a.resources.displayMetrics.density.toDouble()
        assertEquals(listOf(mapOf("action" to "action_move", "x" to 30 / d, "y" to 60 / d)), sent("onTouchEvent"))
        call("pickImagesForAndroid")
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_PICK, "image/*", true), listOf(pick.action, pick.type, pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)))
        // Two picked images; paths no provider resolves are sent as null.
        val clip = ClipData.newRawUri("", Uri.parse("content://none/1")).apply { addItem(ClipData.Item(Uri.parse("content://none/2"))) }
        // Both picked items arrive in the clip data of one RESULT_OK intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // The two unresolved paths arrive as a single message holding a two-item list.
        assertEquals(listOf(listOf(null, null)), sent("imagesInfoListForAndroid"))
    }

    @Test
    fun drawerCaptureAndBack() {
        val a = home().get()
        val drawer = a.v<DrawerLayout>(R.id.drawer_layout)
        val capture = a.v<ImageView>(R.id.capture_image)
        fun open() = drawer.isDrawerOpen(GravityCompat.START)
        // The drawer starts locked closed, so a swipe does not open it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        // First the bottom height is set, then the page finishes, which hides the loading
        // container. After another 100 ms the capture image holds a page snapshot.
        call("setBottomHeight", mapOf("height" to 100.0, "topPadding" to 20.0, "isRecording" to false))
        idle(100)
        shadowOf(a.inner).webViewClient.onPageFinished(a.inner, base)
        assertEquals(View.GONE, a.vis(R.id.fl_loading_container))
        idle(100)
        val shot = (capture.drawable as BitmapDrawable).bitmap
        val top = (20 * a.resources.displayMetrics.density + 0.5f).toInt() // the snapshot starts below the top padding
        // At density 1, a 100 dp container with 20 dp top padding gives a snapshot 100 - 20 = 80
        // px tall and as wide as the container.
        assertEquals(a.bottomContainer.width to a.bottomContainer.height - top, shot.width to shot.height)
        a.v<View>(R.id.button_drawer).performClick()
        // frames() lets the drawer slide. Once open, the capture image is visible and the drawer
        // container holds the drawerContainer fragment.
        a.frames()
        assertEquals(listOf(true, View.VISIBLE, "drawerContainer"), listOf(open(), capture.visibility, a.fragmentUrl(R.id.fl_drawer_container)))
        // closeDrawer from Dart closes it, sends each drawer event once, removes the fragment and
        // hides the capture again.
        call("closeDrawer")
        a.frames()
        assertEquals(listOf(false, 1, 1, null, View.GONE), listOf(open(), sent("onDrawerOpened").size, sent("onDrawerClosed").size,
            a.fragmentUrl(R.id.fl_drawer_container), capture.visibility))
        a.v<View>(R.id.button_drawer).performClick()
        a.frames()
        // Back with the drawer open only closes it. Back again with it closed moves the task to
        // the back, and the activity does not finish.
        a.onBackPressed()
        a.frames()
        assertFalse(open() || shadowOf(a).isTaskMovedToBack)
        a.onBackPressed()
        assertTrue(shadowOf(a).isTaskMovedToBack && !a.isFinishing)
    }

    @Test
    fun networkLossAndPageErrorsShowTheErrorPanel() {
        val a = home().get()
        val panel = a.v<View>(R.id.network_error)
        // Losing the network shows the error panel and moves the logo to frame 361. Getting it
        // back reloads the page once.
        app.networkLiveData.value = false
        assertEquals(View.VISIBLE to 361, panel.visibility to a.chatLogoLottieView.minFrame.toInt()) // DISCONNECTED logo
        val reloads = shadowOf(a.inner).reloadInvocations
        app.networkLiveData.value = true
        assertEquals(reloads + 1, shadowOf(a.inner).reloadInvocations)
        val client = shadowOf(a.inner).webViewClient
        // A proxy request whose boolean methods all answer false and whose other methods answer
        // null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ -> if (m.returnType == Boolean::class.java) false else null }
        // Runs one page load through the client, with an error when code is non-null, and returns
        // the panel visibility after onPageFinished.
        fun loadWithError(code: Int?): Int {
            client.onPageStarted(a.inner, base, null)
            code?.let { client.onReceivedError(a.inner, request as WebResourceRequest, object : WebResourceError() {
                override fun getErrorCode() = it
                override fun getDescription() = "e"
            }) }
            client.onPageFinished(a.inner, base)
            return panel.visibility
        }
        // Per load: no error or ERROR_BAD_URL leaves the panel hidden, while ERROR_HOST_LOOKUP and
        // ERROR_TIMEOUT show it. A clean load after an error hides it again.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), listOf(null, WebViewClient.ERROR_BAD_URL,
            WebViewClient.ERROR_HOST_LOOKUP, null, WebViewClient.ERROR_TIMEOUT).map { loadWithError(it) })
    }

    @Test
    fun handlersSendThroughTheHomePage() {
        val a = home().get()
        val card = mapOf("id" to "7")
        // Only the map with content is forwarded; the null and empty maps send nothing, so each of
        // these handlers sends card once.
        listOf(card, null, emptyMap()).forEach { AIReadingHandler(it); CitationTrackingHandler(it) }
        // Likewise only the non-empty string "m" is forwarded by the dislike and report handlers.
        listOf("m", null, "").forEach { DislikeFeedbackHandler(it); ReportConfirmHandler(it) }
        // LoadingHandler forwards null and true as they are.
        LoadingHandler(null)
        LoadingHandler(true)
        // The JS bridge turns picture:view:open into pictureView, again dropping the empty map.
        JsBridge(a, a.webView).run { dispatchAction("picture:view:open", card); dispatchAction("picture:view:open", emptyMap()) }
        assertEquals(listOf(card, card, "m", "m", card), listOf("showAIReading", "showCitationTracking", "showDislikeFeedback",
            "showReportConfirm", "pictureView").flatMap { sent(it) })
        assertEquals(listOf(null, true), sent("showLoading"))
        // The script reaches the page only after the main looper idles.
        EvaluateJsHandler(a)("document.title")
        idle()
        assertEquals("document.title", shadowOf(a.inner).lastEvaluatedJavascript)
        // The text of the latest toast's message view.
        fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The save handlers show fixed success and failure texts.
        val saved = SaveSuccessRef(a)().let { toast() }
        assertEquals("图片保存成功" to "图片保存失败", saved to SaveFailedRef(a)().let { toast() })
        // Two of these four calls show a toast, making four in total, and the latest toast has
        // empty text.
        ToastHandler("")
        LogMessageHandler(null)
        ToastHandler("hi")
        LogMessageHandler("")
        assertEquals("" to 4, toast() to ShadowToast.shownToastCount())
    }
}
