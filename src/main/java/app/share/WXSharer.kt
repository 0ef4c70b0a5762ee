/*
 * Builds WeChat share requests from local files. Each method turns the file into a FileProvider
 * content URI, grants com.tencent.mm read access, wraps the result in an SDK message and sends it
 * through WXEntryActivity.api with a result callback. shareImage sends the image itself to a scene
 * the caller picks. shareMiniProgram sends a mini-program card to a chat session, uses the image
 * as a shrunken thumbnail and picks the program type from the current environment.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import app.bridge.BitmapSampler
import app.bridge.CrashLogger
import app.bridge.ToastUtils
import common.Environment
import common.EnvironmentConfig
import app.common.ImageCompressor
import app.common.Logger
import com.renvoro.baiying.model.BCUser
import com.renvoro.baiying.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import java.io.File

object WXSharer {
    /** Placeholder: the mini program's original id (gh_...) is not in the sources, and WeChat refuses a card without one; put the real one here. */
    const val MINI_PROGRAM_ID = "gh_0000000000"

    /**
     * Only mini-program shares use this, and a failed result shows a toast; image shares use
     * logShareResult, which only logs.
     */
    private fun onShareResult(result: Boolean) {
        Logger.current.debug("WXSharer", "share result = $result")
        if (!result) {
            ToastUtils.show("")
        }
    }

    private fun logShareResult(result: Boolean) {
        Logger.current.debug("WXSharer", "share result = $result")
    }

    fun shareImage(imagePath: String, scene: Int, context: Context) {
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        val resUri = FileProvider.getUriForFile(
                context,
                "com.renvoro.baiying.fileprovider",
                File(imagePath)
        )
        // Without this grant the receiving app cannot open the content URI.
        context.grantUriPermission("com.tencent.mm", resUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        Logger.current.debug("WXSharer", "content path = $resUri")
        val imageObject = WXImageObject().apply {
            // The SDK receives the content URI string, not a filesystem path.
            this.imagePath = resUri.toString()
        }
        val msg = WXMediaMessage().also {
            it.mediaObject = imageObject
        }
        val req = SendMessageToWX.Req().apply {
            transaction = createTransactionId("")
            message = msg
            this.scene = scene
        }
        WXEntryActivity.api.sendReq(req) { result -> logShareResult(result) }
    }

    /**
     * path is the local image used for the thumbnail, url goes into webpageUrl, and mpPath is the
     * page opened inside the mini program.
     */
    fun shareMiniProgram(path: String, url: String, mpPath: String, context: Context) {
        val resUri = FileProvider.getUriForFile(
                context,
                "com.renvoro.baiying.fileprovider",
                File(path)
        )
        context.grantUriPermission("com.tencent.mm", resUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        Logger.current.debug("WXSharer", "content path = $resUri")
        val miniProgramObj = WXMiniProgramObject().apply {
            miniprogramType = getMiniProgramType()
            this.webpageUrl = url
            userName = MINI_PROGRAM_ID
            this.path = mpPath // 小程序页面路径
        }
        val msg = WXMediaMessage().apply {
            // 分享消息标题
            val name = BCUser.name
            // Puts the user's name in front of the title when the name is non-empty.
            title = if (name.isEmpty()) {
                "和百小应的聊天记录，发给你看看"
            } else {
                name + "和百小应的聊天记录，发给你看看"
            }
            mediaObject = miniProgramObj
        }
        try {
            // shrink the thumbnail until it fits below the size limit
            for (resize in listOf(2501, 1251, 626)) {
                val bitmap = BitmapSampler.decodeSampledBitmap(
                        context.contentResolver,
                        uri = resUri!!,
                        reqWidth = resize / 5 * 4,
                        reqHeight = resize
                )
                val bitmapBytes = ImageCompressor.compress(bitmap!!, true, 80)
                msg.thumbData = bitmapBytes
                Log.e("ghost", "resize w $resize" + bitmapBytes.size)
                if (bitmapBytes.size < 128 * 1000) {
                    Log.e("ghost", "$resize" + bitmapBytes.size)
                    break
                }
            }
            val req = SendMessageToWX.Req().apply {
                transaction = createTransactionId("")
                message = msg
                // Mini-program cards always go to a chat session, whatever scene shareImage was
                // given.
                scene = SendMessageToWX.Req.WXSceneSession
            }
            Logger.current.debug("WXSharer", "before send")
            WXEntryActivity.api.sendReq(req) { result -> onShareResult(result) }
            Logger.current.debug("WXSharer", "send finish")
        } catch (e: Exception) {
            Logger.current.error("", "", e)
            ToastUtils.show("")
            CrashLogger.logCustom(e, "Share")
        }
    }

    /**
     * Appends the current epoch milliseconds to input, and null yields the milliseconds alone, so
     * two calls with the same input in the same millisecond return the same id.
     */
    fun createTransactionId(input: String?): String = if (input != null) {
        input + System.currentTimeMillis()
    } else {
        System.currentTimeMillis().toString()
    }

    fun getMiniProgramType(): Int {
        // Test and Custom share the test type. The when is exhaustive, so a new Environment
        // constant will not compile until it is mapped here.
        return when (EnvironmentConfig.current()) {
            Environment.PRODUCTION -> WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            Environment.TEST, Environment.Custom -> WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
            Environment.PRE_RELEASE -> WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
        }
    }
}
