/*
 * Holds one attached file's metadata and its upload state. The upload status and progress are
 * exposed as read-only LiveData over private mutable holders that the caller passes in. Writers go
 * through postUploadStatus and updateProgress, which both post, so observers and reads of value
 * see a change only after the main thread has run it.
 */
package app.chat.file

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

data class ChatFileInfo(
    val uri: Uri,
    val isImage: Boolean,
    var dKey: String,
    val name: String,
    val type: String,
    val size: Int,
    val path: String,
    val contentType: String,
    var url: String,
    private val _uploadStatus: MutableLiveData<FileStatus>,
    private val _progress: MutableLiveData<Int>,
    var cancelToken: String,

    var tokens: Int,
    var maxTokens: Int
) {
    val uploadStatusLive: LiveData<FileStatus> = _uploadStatus
    val progress: LiveData<Int> get() = _progress
    /**
     * True for any of the three failure statuses. It reads the current value, so a status that was
     * just posted may not show here yet.
     */
    val isUploadFailed: Boolean
        get() = uploadStatusLive.value == FileStatus.UPLOAD_FAILED
                || uploadStatusLive.value == FileStatus.PARSE_FAILED
                || uploadStatusLive.value == FileStatus.AUDIT_FAILED

    // Progress only moves forward
    fun updateProgress(progress: Int) {
        // This needs _progress to hold a value before the first call, or the !! throws. An equal
        // or lower value, such as 40 after 60, is dropped.
        if (progress <= _progress.value!!) {
            return
        }
        _progress.postValue(progress)
    }

    fun postUploadStatus(status: FileStatus) {
        _uploadStatus.postValue(status)
    }
}
