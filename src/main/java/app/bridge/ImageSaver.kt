/*
 * Saves images to the shared Pictures gallery. Each entry point first asks for image permission
 * through PermissionHelper. writeImageToGallery then decodes the bytes, inserts a MediaStore row
 * and writes PNG data, reporting through onSuccess or onError. The caller's onError goes only to
 * the write step, and the permission request gets null for its error path.
 */
package app.bridge

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.util.Base64
import java.io.File
import java.io.IOException
import app.permission.PermissionHelper
import app.permission.PermissionType

object ImageSaver {

    fun requestImagePermission(
        context: Context,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        PermissionHelper.request(context, PermissionType.IMAGES, onSuccess, onError)
    }

    /**
     * 保存储存图片到相册
     */
    fun saveImageFile(
        context: Context,
        path: String,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        fun save() {
            // The file is read only after permission is granted.
            writeImageToGallery(context, File(path).readBytes(), onSuccess, onError)
        }

        requestImagePermission(context, ::save, null)
    }

    /**
     * 保存Base64图片到相册
     */
    fun saveBase64Image(
        context: Context,
        base64ImageString: String,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?,
    ) {
        // Taking the text after the last comma strips a data-URL prefix such as
        // 'data:image/png;base64,', while plain base64 passes through whole. Decoding happens
        // before the permission request.
        val imageBytes = Base64.decode(base64ImageString.split(",").last(), Base64.DEFAULT)

        saveImageBytes(context, imageBytes, onSuccess, onError)
    }

    /**
     * 保存图片字节数组到相册
     */
    fun saveImageBytes(
        context: Context,
        bytes: ByteArray,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?
    ) {
        fun save() {
            writeImageToGallery(context, bytes, onSuccess, onError)
        }

        requestImagePermission(context, ::save, null)
    }

    fun writeImageToGallery(
        context: Context,
        bytes: ByteArray,
        onSuccess: (() -> Unit)?,
        onError: (() -> Unit)?
    ) {
        // Whatever the source format, the image is re-encoded as PNG below; bytes that are no image
        // report failure before any gallery entry is made.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: run {
            onError?.invoke()
            return
        }
        val values = ContentValues().apply {
            // The name is built from the current time in milliseconds, as in image_<millis>.png.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "image_${System.currentTimeMillis()}.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/")
        }

        val resolver = context.contentResolver
        val uri =
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: run {
                onError?.invoke()
                return
            }

        try {
            // Both a null stream and an IOException end in onError, and success is reported only
            // after flush and close. PNG is lossless, so the quality value of 100 has no effect.
            resolver.openOutputStream(uri)?.let { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
                outputStream.close()
                onSuccess?.invoke()
                Unit
            } ?: onError?.invoke()
        } catch (e: IOException) {
            e.printStackTrace()
            onError?.invoke()
        }
    }
}
