/*
 * Turns a share payload map into an ImageData holding a local PNG path plus the optional mpPath
 * and url entries. loadImage either downloads the image with OkHttp or decodes a Base64 string
 * from the map. Either way it writes the bytes to a file in the app cache's wx_share directory,
 * then parseAndDeliver builds the result and hands it to the callback on the main thread. Download
 * failures post loading false and a toast to the view model, then call onImageLoadFailed. The
 * Base64 branch runs synchronously on the caller's thread.
 */
package share

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.renvoro.baiying.BCApplication
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

data class ImageData(val imagePath: String, val mpPath: String?, val shareUrl: String?) {
    companion object ImageDataLoader {
        fun parseAndDeliver(
            dataMap: Map<String, Any>,
            imagePath: String,
            onData: (ImageData) -> Unit
        ) {
            val mpPath = dataMap["mpPath"] as? String
            val shareUrl = dataMap["url"] as? String
            // Already on the main thread, so the callback runs at once; otherwise it is posted to
            // the main looper, so onData always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onData(ImageData(imagePath, mpPath, shareUrl))
            } else {
                Handler(Looper.getMainLooper()).post {
                    onData(ImageData(imagePath, mpPath, shareUrl))
                }
            }
        }

        fun loadImage(
            dataMap: Map<String, Any>,
            vm: ShareViewModel,
            onData: (ImageData) -> Unit
        ) {
            var data = ByteArray(0)
            // A missing imageType becomes "" and takes the Base64 branch; a present non-String
            // value throws ClassCastException.
            val imageType = if (dataMap.containsKey("imageType")) {
                dataMap["imageType"] as String
            } else {
                ""
            }

            if (imageType == "url") {
                val request = Request.Builder().url(dataMap["imageUrl"] as String).build()
                // OkHttp calls this callback on a background thread, which is why the view model
                // is updated with postValue and delivery goes through parseAndDeliver.
                OkHttpClient().newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        vm.loadingState().postValue(false)
                        vm.toastMessage().postValue("生成图片失败")
                        vm.onImageLoadFailed()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            data = response.body!!.bytes()
                            val imagePath = data.let { bytes ->
                                ImageData.writeBytesToCacheFile(bytes)
                            }
                            parseAndDeliver(dataMap, imagePath, onData)
                        } else {
                            response.close()
                            vm.loadingState().postValue(false)
                            vm.toastMessage().postValue("生成图片失败")
                            vm.onImageLoadFailed()
                        }
                    }
                })
            } else {
                // Only the text after the last comma is decoded, so "data:image/png;base64,AAAA"
                // decodes "AAAA" and a string with no comma is decoded whole; invalid Base64
                // throws on the caller's thread.
                data = Base64.decode((dataMap["image"] as String).split(",").last(), Base64.DEFAULT)
                val imagePath = data.let { bytes ->
                    ImageData.writeBytesToCacheFile(bytes)
                }
                parseAndDeliver(dataMap, imagePath, onData)
            }

        }

        private fun writeBytesToCacheFile(bytes: ByteArray): String {
            val dataDir = File(BCApplication.getInstance().cacheDir, "wx_share")
            // The file name is the current time in milliseconds, so two writes in the same
            // millisecond share a path and the later one overwrites the earlier; the .png
            // extension is used whatever the bytes hold.
            val imagePath = dataDir.absolutePath + "/" + System.currentTimeMillis() + ".png"
            val imageFile = File(imagePath)
            // Creates the wx_share directory on first use.
            if (!imageFile.parentFile!!.exists()) {
                imageFile.parentFile!!.mkdirs()
            }
            if (!imageFile.exists()) imageFile.createNewFile()
            imageFile.writeBytes(bytes)
            return imagePath
        }
    }
}
