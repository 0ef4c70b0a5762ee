/*
 * Drives the chat method channel from the Dart side of a home screen started by
 * HomeScreenTestBase, and checks what MainActivity does for each method. The methods covered are
 * plain answers, WebView calls, WeChat share requests, bottom container sizing, touch
 * interception, share mode, the ASR page, logo animation frames, guide bubbles and permissions.
 * Each test calls home() first and then sends calls through call(), which idles the main looper so
 * posted work has run before any assertion. Results are read from the call's value, error code or
 * notImplemented flag. Side effects are read from Robolectric shadows and from the activity's
 * views.
 */
package com.renvoro.baiying

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.Signature
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.ImageView
import android.widget.TextView
import app.view.binding.GuideHistoryBinding
import app.view.binding.GuideNewSessionBinding
import com.airbnb.lottie.LottieDrawable
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ChatChannelTest : HomeScreenTestBase() {
    /**
     * Writes an 8x6 ARGB PNG to wx_share/s.png in the activity's cache, creating the folder first.
     * The share test expects this path to become a fileprovider content URI, and the share-image
     * test expects the shown bitmap to be 8 pixels wide.
     */
    private fun png(a: MainActivity) = File(a.cacheDir, "wx_share/s.png").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * Sends setBottomHeight with its sizes as doubles, the number type the tests pass over the
     * channel; topPadding defaults to 0 and isRecording to false.
     */
    private fun height(h: Int, top: Int = 0, recording: Boolean = false) =
        call("setBottomHeight", mapOf("height" to h.toDouble(), "topPadding" to top.toDouble(), "isRecording" to recording))

    @Test
    fun answersAndPageMethods() {
        val a = home().get()
        // getCacheDir answers with the wx_share folder under the app cache, the same folder png()
        // writes into.
        assertEquals(File(app.cacheDir, "wx_share").absolutePath, call("getCacheDir").value)
        call("runJS", "window.x = 1")
        assertEquals("window.x = 1", shadowOf(a.inner).lastEvaluatedJavascript)
        // Both flags are read before the chat URL loads and before the ShadowBuild manufacturer
        // changes, then read again after, giving true,false then false,true: isNewSession follows
        // the loaded URL and isHuawei the manufacturer at call time.
        val first = listOf(call("isNewSession").value, call("isHuawei").value)
        a.webView.loadUrl(base + "chat/1")
        ShadowBuild.setManufacturer("Huawei")
        assertEquals(listOf(true, false, false, true), first + call("isNewSession").value + call("isHuawei").value)
        // Expected value is the system display height in pixels divided by the activity density,
        // as a double; for example 1920 px at density 2.0 gives 960.0.
        val dp = Resources.getSystem().displayMetrics.heightPixels.toFloat() / a.resources.displayMetrics.density
        assertEquals(dp.toDouble(), call("getScreenHeight").value)
        // Keeps only the FLAG_KEEP_SCREEN_ON bit of the window flags after each toggle, so the
        // expected pair is the flag value and then 0.
        fun keepOn(on: Boolean) = call("toggleWakeLock", on).let { a.window.attributes.flags and FLAG_KEEP_SCREEN_ON }
        assertEquals(FLAG_KEEP_SCREEN_ON to 0, keepOn(true) to keepOn(false))
        // Reload count is taken before both calls; between them the page reloads exactly once and
        // the network_error panel ends up visible.
        val reloads = shadowOf(a.inner).reloadInvocations
        call("rebuildWebView")
        call("showNetworkError")
        assertEquals(reloads + 1 to View.VISIBLE, shadowOf(a.inner).reloadInvocations to a.v<View>(R.id.network_error).visibility)
        // A method the channel does not handle answers notImplemented instead of an error.
        assertTrue(call("noSuchMethod").notImplemented)
        call("exitApp")
        assertTrue(a.isFinishing)
    }

    @Test
    fun shareToWeChatPicksObjectAndScene() {
        val a = home().get()
        // WeChat installed with its own signature, which the real SDK checks.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(sig.get(null) as String))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        // Sends shareToWX with a scene, a content type and one type-specific argument, then
        // rebuilds the SDK Req from the extras of the next started activity, which is where the
        // request shows up under Robolectric.
        fun share(type: String, scene: String, extra: Pair<String, String>) =
            call("shareToWX", mapOf("shareType" to scene, "contentType" to type, extra)).let { Req(shadowOf(app).nextStartedActivity.extras) }
        // url content becomes a WXWebpageObject carrying the URL and a non-empty thumbnail, and
        // WXSceneTimeline selects the timeline scene.
        val page = share("url", "WXSceneTimeline", "url" to base)
        assertEquals(Req.WXSceneTimeline to base, page.scene to (page.message.mediaObject as WXWebpageObject).webpageUrl)
        assertTrue(page.message.thumbData.isNotEmpty())
        // The scene name moments is expected to give WXSceneSession, and the file path is turned
        // into a content URI under the app's fileprovider authority, keeping the wx_share/s.png
        // part.
        val image = share("image", "moments", "imagePath" to png(a).path)
        assertEquals(Req.WXSceneSession, image.scene)
        assertEquals("content://com.renvoro.baiying.fileprovider/wx_share/s.png", (image.message.mediaObject as WXImageObject).imagePath)
        // favorite selects WXSceneFavorite.
        assertEquals(Req.WXSceneFavorite, share("url", "favorite", "url" to base).scene)
        // An unsupported content type such as video answers with error code "1".
        assertEquals("1", call("shareToWX", mapOf("shareType" to "WXSceneSession", "contentType" to "video")).error.code)
    }

    @Test
    fun setBottomHeightNeverShrinksTheContainer() {
        val a = home().get()
        // Same rounding as the dp-to-px conversion under test: dp times density plus 0.5, then
        // truncated. At density 1.5, 20 dp gives 30.5 and so 30 px.
        fun px(dp: Int) = (dp * a.resources.displayMetrics.density + 0.5f).toInt()
        // Reads the four values setBottomHeight changes: container height, container bottom
        // margin, the web container's bottom padding and the container's interceptY.
        fun state() = (a.bottomContainer.layoutParams as MarginLayoutParams)
            .let { listOf(it.height, it.bottomMargin, a.v<View>(R.id.web_container).paddingBottom, a.bottomContainer.interceptY) }
        // First call: the container takes 200 dp with no margin, the page is padded by height
        // minus top padding, and interceptY is the top padding.
        height(200, 20)
        assertEquals(listOf(px(200), 0, px(200) - px(20), px(20)), state())
        // A smaller height never shrinks the container. It stays 200 dp and is pushed down by a
        // negative margin of px(120) - px(200), -80 at density 1, so 120 dp stays visible. The
        // padding follows the new height.
        height(120, 20)
        assertEquals(listOf(px(200), px(120) - px(200), px(120) - px(20), px(20)), state())
        height(150, 30, recording = true) // the page padding stays while recording
        // Margin and interceptY still take the new 150 and 30 dp values here; only the padding
        // keeps its earlier px(120) - px(20).
        assertEquals(listOf(px(200), px(150) - px(200), px(120) - px(20), px(30)), state())
        // A larger height grows the container to 250 dp and resets the margin to 0. With
        // topPadding defaulting to 0, the padding is the full height and interceptY is 0.
        height(250)
        assertEquals(listOf(px(250), 0, px(250), 0), state())
    }

    @Test
    fun touchInterceptionFollowsToolbarAndInputFocus() {
        val a = home().get()
        // Each step sends one toolbar or focus change and records shouldIntercept. In the expected
        // list, hiding the toolbar turns interception on and showing it turns it off. A focus
        // change leaves it on only when focus is gained while the toolbar is hidden.
        val steps = listOf("toolbarVisibleChanged" to false, "inputFocusChanged" to true, "toolbarVisibleChanged" to true,
            "inputFocusChanged" to true, "toolbarVisibleChanged" to false, "inputFocusChanged" to false)
        assertEquals(listOf(true, true, false, false, true, false), steps.map { call(it.first, it.second); a.bottomContainer.shouldIntercept })
        // Scrolls the page to the top, sends panelStatusChange and reads the scroll. Unfolding
        // (false) leaves it at 0, while folding (true) scrolls to Int.MAX_VALUE.
        fun scrollAfterPanel(fold: Boolean) = a.inner.run { scrollTo(0, 0); call("panelStatusChange", fold); scrollY }
        assertEquals(0 to Int.MAX_VALUE, scrollAfterPanel(false) to scrollAfterPanel(true))
        // Gaining input focus also scrolls the page to Int.MAX_VALUE, checked from a fresh top
        // position.
        a.inner.scrollTo(0, 0)
        call("inputFocusChanged", true)
        assertEquals(Int.MAX_VALUE, a.inner.scrollY)
    }

    @Test
    fun shareModeAndAsrPage() {
        val a = home().get()
        fun bars() = a.v<View>(R.id.share_title_bar).visibility to a.v<View>(R.id.norm_title_bar).visibility
        // startShare swaps the title bars: the share bar is shown and the normal bar is gone.
        call("startShare")
        assertEquals(View.VISIBLE to View.GONE, bars())
        // A bottom height and a 100 ms idle come before the image is shown, because the image
        // box's bottom margin is expected to equal the container's laid-out height.
        height(100)
        idle(100)
        // The 8 px wide PNG from png() is expected back decoded as RGB_565.
        call("showShareImage", png(a).path)
        val box = a.v<View>(R.id.share_image_container)
        val shown = (a.v<ImageView>(R.id.shar_image).drawable as BitmapDrawable).bitmap
        assertEquals(listOf(View.VISIBLE, Bitmap.Config.RGB_565, 8), listOf(box.visibility, shown.config, shown.width))
        assertEquals(a.bottomContainer.height, (box.layoutParams as MarginLayoutParams).bottomMargin)
        a.v<View>(R.id.cancel_share).performClick() // not sent while the image shows
        call("hideShareImage")
        assertEquals(View.GONE, box.visibility)
        // cancelShare from Dart restores the bars and clears the image drawable. The zero
        // cancelShare count covers both the earlier button click and this call.
        call("cancelShare")
        assertEquals(listOf(View.GONE to View.VISIBLE, null, 0), listOf(bars(), a.v<ImageView>(R.id.shar_image).drawable, sent("cancelShare").size))
        // showAsrPage shows the ASR container with a fragment whose url argument is asr.
        // hideAsrPage makes the container INVISIBLE rather than GONE and leaves no fragment in it.
        call("showAsrPage")
        assertEquals(View.VISIBLE to "asr", a.v<View>(R.id.fl_asr_container).visibility to a.fragmentUrl(R.id.fl_asr_container))
        call("hideAsrPage")
        assertEquals(View.INVISIBLE to null, a.v<View>(R.id.fl_asr_container).visibility to a.fragmentUrl(R.id.fl_asr_container))
    }

    @Test
    fun chatStatusLogoRules() {
        val logo = home().get().chatLogoLottieView
        // Sends chatStatus only when s is non-null, then always returns the logo's min and max
        // frame, so status(null) just reads the current range.
        fun status(s: String?) = s?.let { call("chatStatus", mapOf("status" to it)) }.let { logo.minFrame.toInt() to logo.maxFrame.toInt() }
        // Ends the running animation and reads the range, showing which range the logo moves to
        // when a segment finishes.
        fun end() = (logo.drawable as LottieDrawable).endAnimation().let { status(null) }
        assertEquals(1 to 72, status(null)) // welcome on start
        assertEquals(145 to 216, status("typing"))
        // An arbitrary 0..1 range marks the view, so a status that changes nothing leaves this
        // range in place; TYPING is matched to typing regardless of case.
        logo.setMinAndMaxFrame(0, 1)
        assertEquals(0 to 1, status("TYPING")) // the type already shown is ignored
        assertEquals(0 to 1, status(""))
        assertEquals(73 to 144, status("sleeping")) // unknown: NORMAL
        // Done selects 217..288, and when it ends the logo goes back to 73..144.
        assertEquals(217 to 288, status("Done"))
        assertEquals(73 to 144, end())
        // With the network state false, generating gives 361..413 instead of its own range. When
        // that ends, the logo holds the single frame 414.
        app.networkLiveData.value = false
        assertEquals(361 to 413, status("generating")) // a false network state always wins
        assertEquals(414 to 414, end())
    }

    @Test
    fun bubblesShowNewSessionThenHistory() {
        val a = home().get()
        fun popup() = shadowOf(app).latestPopupWindow
        // showBubble first pops up the new-session guide. Its text is compared with a freshly
        // inflated binding, so the test follows the layout's own string.
        call("showBubble")
        val first = popup()
        assertEquals(GuideNewSessionBinding.inflate(a.layoutInflater).tips.text, first.contentView.findViewById<TextView>(R.id.tips)!!.text)
        // Pressing OK dismisses the first popup and shows the history guide as the latest popup.
        first.contentView.findViewById<View>(R.id.btn_ok)!!.performClick()
        assertEquals(GuideHistoryBinding.inflate(a.layoutInflater).tips.text, popup().contentView.findViewById<TextView>(R.id.tips)!!.text)
        assertTrue(!first.isShowing && popup().isShowing)
    }

    @Test
    fun permissionChecksAndRequestsMapResults() {
        val a = home().get()
        // Permission names match regardless of case: camera answers DENIED before the grant and
        // CAMERA answers GRANTED after it.
        val checks = listOf(call("checkPermission", "camera").value)
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(listOf("DENIED", "GRANTED"), checks + call("checkPermission", "CAMERA").value)
        // An unknown name for checkPermission and a non-string argument for requestPermission both
        // answer error code "1".
        assertEquals("1" to "1", call("checkPermission", "flashlight").error.code to call("requestPermission", 7).error.code)
        // Checks that each request asks for RECORD_AUDIO alone, then feeds the given results back
        // with the same request code. The answer is read only after that, so it comes from the
        // result. An empty results array answers DENIED.
        fun request(vararg results: Int) = call("requestPermission", "microphone").also {
            val asked = shadowOf(a).lastRequestedPermission
            assertEquals(listOf(RECORD_AUDIO), asked.requestedPermissions.toList())
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
        }.value
        assertEquals(listOf("GRANTED", "DENIED", "DENIED"), listOf(request(PERMISSION_GRANTED), request(PERMISSION_DENIED), request()))
    }
}
