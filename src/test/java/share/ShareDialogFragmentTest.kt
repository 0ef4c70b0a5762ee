/*
 * Drives ShareDialogFragment by calling the action handler built from its ShareViewModel with the
 * page's action names and data maps, then reads back views, toasts, the clipboard, the media store
 * and the intents sent to WeChat. start feeds a selection count and, optionally, the share info.
 * click and idle perform a UI action and flush the main looper so posted results exist before any
 * assertion. JUnit makes a new instance for each test, so the activity, view model and handler are
 * fresh each time. The fragment itself is added only on the first view lookup.
 */
package share

import android.Manifest
import android.content.ClipboardManager
import android.content.pm.*
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.bridge.PrefsStore
import com.renvoro.baiying.R
import com.renvoro.baiying.dispatch.view.ShareChannelEntry
import com.renvoro.baiying.model.BCUser
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelmsg.*
import java.io.File
import java.net.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** The share panel in a plain activity (no screen of the app hosts it), fed through its action handler as the page would. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val vm = ViewModelProvider(activity)[ShareViewModel::class.java]
    // The handler maps an action name and its data map to a Boolean: start asserts true for a
    // known action, and an unknown one gives false.
    private val act = ShareDialogFragment.createActionHandler(vm)
    // A base64 PNG data URL, the form in which the share info carries its image.
    private val png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    private val info = mapOf("image" to png, "url" to "https://share.example/s/1", "mpPath" to "pages/chat?id=1")
    // Each test that touches a view adds the fragment only after its first start call. So the
    // panel first appears with the view model already holding that selection and info. The image
    // test never reads a view, so the fragment is never added there.
    private val root by lazy {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ShareDialogFragment()).commitNow()
        activity.findViewById<View>(android.R.id.content)!!
    }

    private fun view(id: Int) = root.findViewById<View>(id)!!
    private fun idle() = shadowOf(getMainLooper()).idle()
    // A ShareChannelEntry is clicked through its binding's root view; any other view is clicked
    // directly.
    private fun click(id: Int) = view(id).let { (it as? ShareChannelEntry)?.binding?.root ?: it }.performClick().also { idle() }
    // Reads the text of the most recent toast through its default message view.
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    // Rounds go in as a Double, as numbers decoded from the page's JSON would. With data = null
    // the info is never sent, so a later request has to wait for it.
    private fun start(rounds: Int, data: Map<String, Any?>? = info) {
        assertTrue(act("user:share:start", emptyMap()))
        act("user:share:message", mapOf("rounds" to rounds.toDouble()))
        data?.let { act("user:share:info", it) }
        idle()
    }
    // Each call takes the next started intent, so two sends need two calls in the same order. The
    // request is rebuilt from that intent's extras with the SDK's own Req.fromBundle.
    private fun sentToWeChat() = shadowOf(app).nextStartedActivity.let {
        assertEquals("com.tencent.mm", it.component!!.packageName)
        SendMessageToWX.Req().apply { fromBundle(it.extras) }
    }
    private fun installWeChat() { // with WeChat's certificate, which the SDK checks
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear() // cache dir differs per test
        val cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(cert)) })
    }

    @Test
    fun copyLinkPutsTheUrlOnTheClipboard() {
        start(2)
        assertEquals("已选择 2 轮对话", (view(R.id.share_selected_rounds) as TextView).text)
        // ShadowLog captures the logcat lines; the page view is found among those under the
        // analytics tag.
        assertTrue(ShadowLog.getLogsForTag("analytics").any { "chatsharepage, event = pageview" in it.msg })
        click(R.id.share_copy_url)
        assertEquals("https://share.example/s/1", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // Copying shows a toast and puts the panel back in Idle, without leaving it waiting on a
        // generation step.
        assertEquals("复制成功" to ShareState.Idle, toast() to vm.state().value)
    }

    @Test
    fun wechatSendsAMiniProgramCardAndMomentsTheImage() {
        installWeChat()
        PrefsStore.putString(BCUser.KEY_NAME, "小明")
        start(1)
        click(R.id.share_wx_session)
        val card = sentToWeChat()
        // Scene 0 is a WeChat chat. The title is built from the user name just stored in
        // PrefsStore.
        assertEquals(0 to "小明和百小应的聊天记录，发给你看看", card.scene to card.message.title)
        // The thumbnail must be present and smaller than 128,000 bytes.
        assertTrue(card.message.thumbData.size in 1 until 128_000)
        with(card.message.mediaObject as WXMiniProgramObject) { // production type; the SDK adds ".html" to the page
            assertEquals(listOf("https://share.example/s/1", "pages/chat.html?id=1", 0), listOf(webpageUrl, path, miniprogramType))
        }
        // The send returns the panel to Idle, which lets the second start on the same panel begin
        // again.
        assertEquals(ShareState.Idle, vm.state().value)
        start(1)
        click(R.id.share_wx_timeline)
        val moments = sentToWeChat()
        // Scene 1 is Moments, which receives the image rather than the mini program card.
        assertEquals(1, moments.scene)
        // The image goes to WeChat as a content URI from the app's FileProvider under wx_share,
        // not as a raw file path.
        assertTrue((moments.message.mediaObject as WXImageObject).imagePath.startsWith("content://com.renvoro.baiying.fileprovider/wx_share/"))
    }

    @Test
    fun posterSharesSavesAndCloses() {
        installWeChat()
        // Granted before the loop so that the save pass already holds the media permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Each pass starts a fresh selection and opens the poster. The two WeChat items must send
        // with scene 0 or 1. Save and close send nothing, so their scene is null.
        for ((item, scene) in listOf(R.id.share_poster_wx_session to 0, R.id.share_poster_wx_timeline to 1, R.id.share_poster_save to null, R.id.share_poster_close to null)) {
            start(1)
            click(R.id.share_poster)
            assertEquals(ShareState.Poster, vm.state().value)
            assertEquals(View.VISIBLE to View.GONE, view(R.id.share_poster_root).visibility to view(R.id.share_direct_root).visibility)
            click(item)
            if (scene != null) assertEquals(scene, sentToWeChat().scene)
        }
        assertEquals("图片保存成功", toast())
        // Only the save pass writes to the media store, so there is exactly one insert, a PNG.
        assertEquals("image/png", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString("mime_type"))
        assertEquals(ShareState.Start, vm.state().value) // closing the poster goes back to the start panel
        assertEquals(View.GONE to View.VISIBLE, view(R.id.share_poster_root).visibility to view(R.id.share_direct_root).visibility)
    }

    @Test
    fun itemsNeedASelectionAndActionsSetIt() {
        start(0)
        assertEquals(0.3f, view(R.id.share_poster).alpha)
        click(R.id.share_poster)
        // With zero rounds the poster item is dimmed to 0.3. Clicking it only shows a prompt and
        // leaves the panel in Start.
        assertEquals("请选择内容进行分享" to ShareState.Start, toast() to vm.state().value)
        // A fractional count such as 2.7 still counts as a selection: the copy item turns fully
        // opaque.
        act("user:share:message", mapOf("rounds" to 2.7))
        idle()
        assertEquals(1f, view(R.id.share_copy_url).alpha)
        // The page's action sets select-all to checked. Clicking the row then toggles it, so it
        // ends unchecked.
        act("user:share:toggle:select:all:check", mapOf("checked" to true))
        click(R.id.share_select_all_root)
        assertEquals(false, vm.allSelected().value)
        assertFalse(act("user:share:other", emptyMap()))
    }

    @Test
    fun generatingWithoutAnAnswerTimesOutAfter16Seconds() {
        // No info is sent, so the copy request can only wait for it while a loading dialog shows.
        start(1, null)
        click(R.id.share_copy_url)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The main looper's clock is advanced by hand: 15,900 ms is just short of the limit, and
        // the next 100 ms reaches exactly 16,000 ms, where the timeout fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(15_900))
        assertEquals(ShareState.GeneratingUrl, vm.state().value)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("创建分享超时，请稍后重试" to ShareState.Idle, toast() to vm.state().value)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun imageDataFromBase64OrUrlAndItsFailure() {
        // Port 0 lets the system pick a free loopback port, so parallel runs do not clash.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply { start() }
        // Only /img answers 200. Every path gets the same two bytes, so a failure can only come
        // from the 404 status.
        server.createContext("/") { it.sendResponseHeaders(if (it.requestURI.path == "/img") 200 else 404, 2); it.responseBody.use { out -> out.write(byteArrayOf(7, 8)) } }
        val url = "http://${server.address.address.hostAddress}:${server.address.port}/"
        fun poster(data: Map<String, Any?>, state: ShareState = ShareState.Poster): List<Byte>? {
            start(1, null)
            vm.generatePoster() // pending until the info comes
            act("user:share:info", data)
            // The image is fetched off the main thread, so the helper idles and sleeps 25 ms up to
            // 400 times (about 10 seconds). It then returns the bytes of the ShareImage file, or
            // null when the content is some other kind.
            repeat(400) { idle(); if (vm.state().value == state) return (vm.shareContent() as? ShareImage)?.let { File(it.path()).readBytes().toList() }; Thread.sleep(25) }
            throw AssertionError("no $state")
        }
        assertEquals(listOf<Byte>(0, 1, 2), poster(mapOf("image" to "data:image/png;base64,AAEC"))) // decoded after the comma
        // The poster file lies in cacheDir/wx_share, the folder the FileProvider URI in the WeChat
        // test names.
        assertEquals(File(app.cacheDir, "wx_share"), File((vm.shareContent() as ShareImage).path()).parentFile)
        assertEquals(listOf<Byte>(7, 8), poster(mapOf("imageType" to "url", "imageUrl" to url + "img")))
        // A 404 sends the panel back to Start instead of Poster. Loading is cleared and an error
        // text is set.
        assertNull(poster(mapOf("imageType" to "url", "imageUrl" to url + "missing"), ShareState.Start))
        assertEquals(false to "生成图片失败", vm.loading().value to vm.error().value)
        server.stop(0)
    }
}
