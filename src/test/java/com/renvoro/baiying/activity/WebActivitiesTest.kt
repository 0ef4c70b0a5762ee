/*
 * Opens web pages through their launch companions and checks orientation, fragment, loaded URL and
 * which panels show. It then drives the page's WebViewClient and the application's network
 * LiveData to check the loading and error panels. openWebPage starts a throwaway EmptyActivity,
 * lets the launch call start from it, and builds whatever activity that intent names. inner
 * reaches the system WebView, whose Robolectric shadow records loads, reloads and the client.
 */
package com.renvoro.baiying.activity

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.renvoro.baiying.BCApplication
import com.renvoro.baiying.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Opens a web page as the app does: a launch companion called from another page. */
fun openWebPage(launch: (Activity) -> Unit): BaseWebActivity {
    // EmptyActivity serves only as the Activity the launch function starts from.
    val from = Robolectric.buildActivity(EmptyActivity::class.java).setup().get()
    launch(from)
    // The launch function must call startActivity; otherwise intent is null and the next line
    // fails.
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<BaseWebActivity>, intent).setup().get()
    // Idling runs what the page posted during setup, which includes the first load the later
    // assertions read.
    shadowOf(Looper.getMainLooper()).idle()
    return page
}

/** The system WebView inside the page's X5 WebView (Robolectric's ShadowWebView applies to it). */
val BaseWebActivity.inner get() = webFragment!!.webView.view as android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
class WebActivitiesTest {
    /**
     * Throws if the view is missing; GONE and INVISIBLE both count as not shown.
     */
    private fun BaseWebActivity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun opensPortraitAndLandscapePages() {
        for (portrait in listOf(true, false)) {
            // Both passes use the same url and data; only the portrait flag changes, and it picks
            // the subclass and the requested orientation.
            val page = openWebPage { BaseWebActivity.launch(it, "https://pages.example/p?x=1", """{"k":"v"}""", portrait) }
            assertEquals(if (portrait) PortraitWebActivity::class.java else LandscapeWebActivity::class.java, page.javaClass)
            assertEquals(if (portrait) SCREEN_ORIENTATION_PORTRAIT else SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
            assertEquals("""{"k":"v"}""", page.data)
            assertSame(page.webFragment, page.supportFragmentManager.findFragmentById(R.id.web_container))
            assertEquals("https://pages.example/p?x=1", shadowOf(page.inner).lastLoadedUrl)
            // The loading panel starts visible, and this kind of page shows no toolbar.
            assertTrue(page.shown(R.id.fl_loading_container) && !page.shown(R.id.tool_bar_container))
        }
        // Without the portrait argument the page still opens in portrait.
        assertTrue(openWebPage { BaseWebActivity.launch(it, "https://pages.example/", "") } is PortraitWebActivity)
    }

    @Test
    fun opensSimplePageWithTitleAndBack() {
        val page = openWebPage { SimpleWebActivity.launch(it, "https://pages.example/help", "Help") }
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, page.requestedOrientation)
        assertTrue(page.shown(R.id.tool_bar_container))
        assertEquals("Help", page.findViewById<TextView>(R.id.title)!!.text)
        // The back view finishes the page.
        page.findViewById<View>(R.id.back)!!.performClick()
        assertTrue(page.isFinishing)
    }

    /**
     * The two requests differ only in isForMainFrame, which decides whether the error panel
     * appears.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://pages.example/a.js")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private val error = object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Test
    fun errorsAndPageFinish() {
        val page = openWebPage { BaseWebActivity.launch(it, "https://pages.example/", "") }
        val client = shadowOf(page.inner).webViewClient
        val url = "https://pages.example/"
        // A sub-resource error changes no view and is only reported (UMeng, not initialised here, logs it).
        ShadowLog.clear()
        client.onReceivedError(page.inner, request(false), error)
        assertTrue(page.shown(R.id.fl_loading_container) && !page.shown(R.id.networkError))
        // Exactly one matching log line shows that the single sub-resource error was reported
        // once.
        assertEquals(1, ShadowLog.getLogsForTag("UMCrash").count { it.msg.contains("not init") })
        // The page's finish hides the loading animation.
        client.onPageFinished(page.inner, url)
        assertTrue(!page.shown(R.id.fl_loading_container) && !page.shown(R.id.networkError))
        // A main-frame error shows the error panel, which the page's finish keeps; a new load that finishes hides it.
        client.onReceivedError(page.inner, request(true), error)
        // The finish after a main-frame error leaves the panel up; only the pair of onPageStarted
        // and onPageFinished below clears it.
        client.onPageFinished(page.inner, url)
        assertTrue(page.shown(R.id.networkError))
        client.onPageStarted(page.inner, url, null)
        client.onPageFinished(page.inner, url)
        assertFalse(page.shown(R.id.networkError))
    }

    @Test
    fun networkLossShowsErrorAndReturnReloads() {
        val page = openWebPage { BaseWebActivity.launch(it, "https://pages.example/", "") }
        val network = (page.application as BCApplication).networkLiveData
        // Setting value directly is allowed because the test runs on the main thread, and the page
        // observes this LiveData.
        network.value = false
        assertTrue(page.shown(R.id.networkError))
        // Losing the network only shows the panel; the reload comes once, when the network
        // returns.
        assertEquals(0, shadowOf(page.inner).reloadInvocations)
        network.value = true
        assertEquals(1, shadowOf(page.inner).reloadInvocations)
    }
}
