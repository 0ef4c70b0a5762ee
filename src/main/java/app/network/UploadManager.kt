/*
 * Builds multipart form bodies for a speech recording or a picked file and posts them through one
 * shared OkHttp client. Both upload calls end in post, which sets the URL and cookie, enqueues the
 * request and parses the reply as BaseResponse<UploadData>. A reply counts as a success only when
 * the HTTP status is successful and the body's success flag is true. A network failure reports
 * code -1. File bodies stream from disk in chunks of up to 8192 bytes and report the percentage
 * written after each flush.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.renvoro.baiying.ApiHostConfig
import com.renvoro.baiying.model.BCUser
import com.renvoro.baiying.model.BaseResponse
import com.renvoro.baiying.model.UploadData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import java.io.File
import java.io.IOException

/**
 * Multipart uploads to the app's API (ApiHostConfig's base URL), signed in with the same session
 * cookie the web pages carry. Callbacks run on OkHttp's thread; onError gets (code, message).
 */
object UploadManager {
    /**
     * One client serves every upload, so its connection pool and dispatcher threads are shared
     * across calls.
     */
    private val client = OkHttpClient()

    fun uploadSpeech(reqId: String, path: String, name: String, onStart: () -> Unit,
                     onSuccess: (UploadData?) -> Unit, onError: (Int, String) -> Unit) {
        // onStart runs on the caller's thread, before the body is built or the request is queued.
        onStart()
        // The speech part is always labelled audio/wav and its progress callback does nothing.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("asr_req_id", reqId)
            .addFormDataPart("file", name, FileBody(File(path), "audio/wav".toMediaTypeOrNull()) {})
            .build()
        post("api/upload/speech", body, onSuccess, onError)
    }

    fun uploadFile(path: String, name: String, contentType: String, onProgress: (Int) -> Unit,
                   onSuccess: (UploadData) -> Unit, onError: (Int, String) -> Unit) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", name, FileBody(File(path), contentType.toMediaTypeOrNull(), onProgress))
            .build()
        // post allows null data; here a success without data becomes onError(-1, "no upload
        // data"), so onSuccess always gets a value.
        post("api/upload/file", body, { data -> data?.let(onSuccess) ?: onError(-1, "no upload data") }, onError)
    }

    private fun post(apiPath: String, body: RequestBody, onSuccess: (UploadData?) -> Unit, onError: (Int, String) -> Unit) {
        // BCUser.token is read when each request is built, and trimEnd removes every trailing
        // slash from the base, so a base of "x/" or "x" both lead to "x/api/upload/file".
        val request = Request.Builder()
            .url(ApiHostConfig.getBaseUrl().trimEnd('/') + "/" + apiPath)
            .header("Cookie", "next-auth.session-token=${BCUser.token}")
            .post(body)
            .build()
        // enqueue returns at once; either onFailure or onResponse runs later.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onError(-1, e.toString())

            // use closes the response on every path, including when a callback throws.
            override fun onResponse(call: Call, response: Response) = response.use {
                val type = object : TypeToken<BaseResponse<UploadData>>() {}.type
                // An empty or unparsable body leaves result null, so the error code falls back to
                // the HTTP status.
                val result = try {
                    Gson().fromJson<BaseResponse<UploadData>>(response.body?.string(), type)
                } catch (e: JsonParseException) {
                    null
                }
                // Example: HTTP 200 with success false and code 401 reports (401, message); HTTP
                // 500 with no parsable body reports (500, message).
                if (response.isSuccessful && result?.success == true) onSuccess(result.data)
                else onError(result?.code ?: response.code, response.message)
            }
        })
    }

    /** A file body that reports the percentage written. */
    private class FileBody(private val file: File, private val type: MediaType?, private val onProgress: (Int) -> Unit) : RequestBody() {
        override fun contentType() = type
        override fun contentLength() = file.length()
        override fun writeTo(sink: BufferedSink) {
            // Kept at least 1 so an empty file cannot divide by zero; such a file writes nothing
            // and reports no progress.
            val total = contentLength().coerceAtLeast(1)
            var written = 0L
            file.source().use { source ->
                while (true) {
                    // Reads straight into the sink's buffer; -1 marks the end of the file.
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    written += read
                    // Flushing each chunk makes the percentage follow bytes pushed on, not bytes
                    // merely buffered.
                    sink.flush()
                    // Long arithmetic before the division; example: 16384 of 20000 bytes gives
                    // 1638400 / 20000 = 81.
                    onProgress((written * 100 / total).toInt())
                }
            }
        }
    }
}
