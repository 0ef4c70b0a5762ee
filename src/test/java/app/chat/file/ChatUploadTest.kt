/*
 * Drives the upload panel end to end under Robolectric. A button click starts a picker or camera
 * intent, and the test answers it with content URIs served by a fake provider. The fragment then
 * uploads each file to a loopback HTTP server whose address is stored as the app's custom host.
 * The test reads results from an activity-scoped UploadViewModel and also seeds its file list to
 * trigger the limit checks. Replies come back on other threads, so results are read only after
 * settled has idled the main looper until no file is pending.
 */
package app.chat.file

import android.Manifest
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.*
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.*
import com.renvoro.baiying.R
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** The upload panel in a plain activity (no screen of the app hosts it); uploads go to a loopback server. */
@RunWith(RobolectricTestRunner::class)
class ChatUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity get() = controller.get()
    // Scoped to the activity; limitsMixingAndBusy relies on the panel seeing the same file list
    // when the test seeds it.
    private val vm = ViewModelProvider(activity)[UploadViewModel::class.java]
    // Filled from the server's thread, hence the synchronized add in the handler.
    private val uploaded = mutableListOf<String>()
    private val deleted = mutableListOf<Uri>()
    // The only real bytes: every provider row points its DATA column here, so each picked URI
    // reads these 3000 bytes.
    private val picked = File(app.cacheDir, "picked").apply { writeBytes(ByteArray(3000)) }

    /** Documents and MediaStore: the URI's last segment is the name; one real file holds the bytes. */
    private val provider = object : ContentProvider() {
        override fun onCreate() = true
        // Returns the collection URI with the display name appended, so query can read the name
        // back from the last path segment.
        override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // Every row reports 3000 bytes except big.docx, which reports 50 MiB + 1 = 52,428,801
        // bytes, one byte over the document limit.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA))
            .apply { addRow(arrayOf(uri.lastPathSegment, if (uri.lastPathSegment == "big.docx") 50L * 1024 * 1024 + 1 else 3000L, picked.path)) }
        override fun getType(uri: Uri) = "application/octet-stream"
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        // Records each deleted URI so the cancelled-camera test can check which entry was removed.
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 1.also { deleted += uri }
    }

    @Before
    fun openPanel() {
        // Registering under both authorities sends picked documents and MediaStore inserts to this
        // one provider.
        ShadowContentResolver.registerProviderInternal("docs", provider)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider)
        // Port 0 lets the system choose a free port; the real one is read back from server.address
        // when the host is stored.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply { start() }
        server.createContext("/") { ex -> // answers like the upload API; names starting "bad" are refused
            val name = Regex("filename=\"([^\"]+)\"").find(String(ex.requestBody.readBytes()))!!.groupValues[1]
            synchronized(uploaded) { uploaded += name }
            val body = """{"success":${!name.startsWith("bad")},"code":0,"message":"","statusCode":200,"data":{"dkey":"k-$name","access_url":"https://f.example/$name","tokens":10,"max_tokens":100}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        // Storing the custom environment and host points the app's API base URL at this server.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.environment", "Custom")
            .putString("flutter.customBCHost", "http://${server.address.address.hostAddress}:${server.address.port}/").commit()
        // commitNow attaches the fragment synchronously, so its buttons exist before any click.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatUploadFragment()).commitNow()
    }

    // Idling after the click runs whatever the click posted, such as starting a picker or showing
    // a toast.
    private fun click(id: Int) { activity.findViewById<View>(id)!!.performClick(); shadowOf(getMainLooper()).idle() }
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun answer(vararg names: String) = shadowOf(activity).nextStartedActivityForResult.intent.also {
        val uris = names.map { n -> Uri.parse("content://docs/$n") }
        shadowOf(activity).receiveResult(it, Activity.RESULT_OK, if (names.isEmpty()) null else Intent().apply {
            clipData = ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { u -> addItem(ClipData.Item(u)) } }
        })
    }
    // Up to 400 rounds of 25 ms, about 10 s. Each round idles the main looper so values posted by
    // upload threads land, and the list is returned once no file is NONE, WAITING or UPLOADING.
    private fun settled(): List<ChatFileInfo> {
        repeat(400) {
            shadowOf(getMainLooper()).idle()
            val files = vm.files.value!!
            if (files.none { it.uploadStatusLive.value in setOf(FileStatus.NONE, FileStatus.WAITING, FileStatus.UPLOADING) }) return files
            Thread.sleep(25)
        }
        throw AssertionError("uploads did not finish")
    }
    // A 1-byte file with an empty type is enough for the count and image-or-document checks.
    private fun info(name: String, status: FileStatus = FileStatus.SUCCESS) =
        ChatFileInfo(Uri.EMPTY, name.endsWith(".jpg"), "", name, "", 1, "", "", "", MutableLiveData(status), MutableLiveData(0), "", 0, 0)

    @Test
    fun galleryPicksAreUploaded() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        click(R.id.btn_gallery)
        val intent = answer("a.jpg", "b.PNG")
        assertEquals(listOf(Intent.ACTION_PICK, "image/*", true), listOf(intent.action, intent.type, intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)))
        // Each success carries the server's k-name key and URL, its 10 and 100 tokens, and
        // progress 100. b.PNG also counts as an image.
        assertEquals(listOf("a.jpg true SUCCESS k-a.jpg https://f.example/a.jpg 10 100 100", "b.PNG true SUCCESS k-b.PNG https://f.example/b.PNG 10 100 100"),
            settled().map { "${it.name} ${it.isImage} ${it.uploadStatusLive.value} ${it.dKey} ${it.url} ${it.tokens} ${it.maxTokens} ${it.progress.value}" })
    }

    @Test
    fun documentPicksAreUploadedUnlessTooLarge() {
        click(R.id.btn_upload_file)
        // The document picker's MIME filter is the panel's own list.
        assertEquals(ChatUploadFragment.ALLOWED_DOC_MIME_TYPES.toList(), answer("a.pdf", "big.docx", "bad.txt").getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // big.docx gets EXCEED from the provider's size alone, and bad.txt is refused by the
        // server, giving UPLOAD_FAILED.
        assertEquals(listOf("PDF false SUCCESS", "DOCX false EXCEED", "TXT false UPLOAD_FAILED"), settled().map { "${it.type} ${it.isImage} ${it.uploadStatusLive.value}" })
        // Only two names reach the server, so the oversized file is never sent; sorting removes
        // any dependence on upload order.
        assertEquals(listOf("a.pdf", "bad.txt"), uploaded.sorted())
    }

    @Test
    fun cameraPhotoIsUploaded() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click(R.id.btn_camera)
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null) // its empty gallery entry goes
        // Only the cancelled capture's EXTRA_OUTPUT URI is deleted, and no file is added.
        assertEquals(listOf(cancelled.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)) to listOf<ChatFileInfo>(), deleted to vm.files.value.orEmpty())
        click(R.id.btn_camera)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.action)
        controller.recreate() // the system recreates the panel while the camera app is in front
        // The result goes through the recreated activity's registry with the old request code, so
        // the panel must still know its pending output URI.
        activity.activityResultRegistry.dispatchResult(asked.requestCode, Activity.RESULT_OK, null)
        val photo = settled().single()
        assertEquals(listOf(true, FileStatus.SUCCESS, listOf(photo.name)), listOf(photo.isImage, photo.uploadStatusLive.value, uploaded))
        // The name is IMG_, eight digits, an underscore, six digits and .jpeg.
        assertTrue(photo.name.matches(Regex("IMG_\\d{8}_\\d{6}\\.jpeg")))
    }

    @Test
    fun limitsMixingAndBusy() {
        // Four images reach the image cap, so both image buttons refuse, and documents may not
        // join images.
        vm.files.value = List(4) { info("$it.jpg") }
        for ((button, text) in listOf(R.id.btn_gallery to "最多只能选择4张图片", R.id.btn_camera to "最多只能选择4张图片", R.id.btn_upload_file to "无法在上传图片的同时上传文档")) {
            click(button)
            assertEquals(text, toast())
        }
        // Twenty documents reach the file cap, and the camera refuses because images may not join
        // documents.
        vm.files.value = List(20) { info("$it.pdf") }
        click(R.id.btn_upload_file)
        assertEquals("最多只能选择20个文件", toast())
        click(R.id.btn_camera)
        assertEquals("无法在上传文档的同时上传图片", toast())
        // While one upload is still running, the buttons do nothing.
        vm.files.value = listOf(info("a.jpg", FileStatus.UPLOADING))
        ShadowToast.reset()
        click(R.id.btn_upload_file) // busy: no toast, no picker
        assertNull(toast() ?: shadowOf(activity).nextStartedActivityForResult)
        vm.files.value = emptyList()
        vm.filePickEvent.value = true // a pick event from the view model opens the picker
        shadowOf(getMainLooper()).idle()
        // The event is reset to false once handled, so one event opens the picker once.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to false, shadowOf(activity).nextStartedActivityForResult.intent.action to vm.filePickEvent.value)
        val file = info("p.pdf", FileStatus.UPLOADING)
        file.updateProgress(60)
        // Idling lets the update to 60 land before the lower value is offered.
        shadowOf(getMainLooper()).idle()
        file.updateProgress(40)
        assertEquals(60, file.progress.value) // progress only moves forward
    }
}
