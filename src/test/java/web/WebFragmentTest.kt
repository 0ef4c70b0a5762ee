/*
 * Opens BaseWebActivity pages through openWebPage and checks how the signed-in token reaches the
 * page: as a cookie, as a URL parameter and, after a refresh, through evaluated JavaScript. post
 * sends bridge messages through the Rhino interface registered on the shadowed WebView, then
 * flushes the main looper so their handling runs before the assertions. The tests also cover the
 * permission-gated image download to the gallery, answering a page callback with launch data, and
 * the rules of WebViewJsBridge.appendToken.
 */
package web

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import app.bridge.WebViewJsBridge
import app.event.TokenRefreshEvent
import app.jsbridge.JsBridge
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import com.jeremyliao.liveeventbus.LiveEventBus
import com.renvoro.baiying.activity.*
import com.renvoro.baiying.model.BCUser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Sends a bridge message the way the page does: Rhino.postMessage(JSON.stringify({action, data: JSON.stringify(data)})). */
fun BaseWebActivity.post(action: String, data: Any?) {
    // data is JSON-encoded on its own and then placed as a string inside the outer JSON, so it is
    // encoded twice; null data stays a JSON null.
    val message = Gson().toJson(mapOf("action" to action, "data" to data?.let { Gson().toJson(it) }))
    (shadowOf(inner).getJavascriptInterface("Rhino") as JsBridge.JsInterface).postMessage(message)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Null when no toast has been shown since the last ShadowToast.reset, so a stale toast cannot pass
 * for a new one.
 */
val lastToast get() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    private val url = "https://pages.example/doc"
    private fun cookie() = android.webkit.CookieManager.getInstance().getCookie(url)

    @Test
    fun loadsThePageWithSession() {
        BCUser.setToken("tok1")
        val page = openWebPage { BaseWebActivity.launch(it, url, "{}") }
        // The token goes both into the session cookie for the page URL and into the token query
        // parameter of the loaded URL.
        assertEquals("next-auth.session-token=tok1", cookie())
        assertEquals("$url?token=tok1", shadowOf(page.inner).lastLoadedUrl)
        val settings = page.inner.settings
        // The user agent ends with the app version marker, and JavaScript must be on for the
        // bridge to work.
        assertTrue(settings.userAgentString.endsWith(" _bc_app_version: 1.0.11") && settings.javaScriptEnabled)
        assertEquals(100, settings.textZoom)
        assertTrue(shadowOf(page.inner).getJavascriptInterface("Rhino") is JsBridge.JsInterface)
    }

    @Test
    fun tokenRefreshResetsCookieAndTellsThePage() {
        BCUser.setToken("tok1")
        val page = openWebPage { BaseWebActivity.launch(it, url, "{}") }
        BCUser.setToken("tok2")
        LiveEventBus.get(TokenRefreshEvent::class.java).post(TokenRefreshEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("next-auth.session-token=tok2", cookie())
        // String.raw with backticks hands the JSON text to the page's store without JavaScript
        // escape processing.
        assertEquals("window.__BC_EXTERNAL_STORE__.dispatch(`app:token`, String.raw`{\"token\":\"tok2\"}`);",
            shadowOf(page.inner).lastEvaluatedJavascript)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
    fun downloadsImageToGallery() {
        val page = openWebPage { BaseWebActivity.launch(it, url, "{}") }
        val written = ByteArrayOutputStream()
        // The shadow resolver is expected to return this URI, ending in 1, for the first insert,
        // so the bytes written to it land in written.
        shadowOf(page.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), written)
        page.post("app:download:image", mapOf("image" to "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        // The image is written once the user grants the permission asked for.
        val ask = shadowOf(page).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), ask.requestedPermissions.toList())
        // Nothing is inserted until the permission result arrives.
        assertTrue(shadowOf(page.contentResolver).insertStatements.isEmpty())
        // The grant is delivered by calling onRequestPermissionsResult directly with the recorded
        // request code.
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val insert = shadowOf(page.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(listOf("Pictures/", "image/png"), listOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE).map { insert.contentValues.getAsString(it) })
        assertTrue(written.size() > 0)
        assertEquals("图片保存成功", lastToast)
        // An empty image fails without writing.
        page.post("app:download:image", mapOf("image" to ""))
        assertEquals("图片保存失败", lastToast)
        // So do bytes that are no image, once the permission is held.
        shadowOf(page.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Clears the earlier failure toast, so the next check needs a new one.
        ShadowToast.reset()
        page.post("app:download:image", mapOf("image" to "data:image/png;base64,AAEC"))
        assertEquals("图片保存失败", lastToast)
        // The count is still the single insert from the granted download.
        assertEquals(1, shadowOf(page.contentResolver).insertStatements.size)
    }

    @Test
    fun answersPageDataThroughTheCallback() {
        val page = openWebPage { BaseWebActivity.launch(it, url, """{"id":7}""") }
        page.post("function:", mapOf("fn" to "app:webpage:get:data", "jsCallback" to "onData"))
        // The launch data is handed back as a quoted JSON string, not as an object literal.
        assertEquals("""onData("{\"id\":7}")""", shadowOf(page.inner).lastEvaluatedJavascript)
    }

    @Test
    fun tokenAppendingRules() {
        assertEquals("$url?token=t", WebViewJsBridge.appendToken(url, "t"))
        // With an existing query the token is joined with & instead of ?.
        assertEquals("$url?a=1&token=t", WebViewJsBridge.appendToken("$url?a=1", "t"))
        // An existing token parameter wins over the given one.
        assertEquals("$url?token=mine", WebViewJsBridge.appendToken("$url?token=mine", "t"))
        // An empty token leaves the URL unchanged.
        assertEquals(url, WebViewJsBridge.appendToken(url, ""))
        // Without a token the page loads its URL as given, with an empty session cookie.
        val page = openWebPage { BaseWebActivity.launch(it, url, "{}") }
        assertEquals(url, shadowOf(page.inner).lastLoadedUrl)
        assertEquals("next-auth.session-token=", cookie())
    }
}
