package app.chat.file

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.UploadManager

/**
 * Picked files and images of the chat input, each uploaded as soon as it is added. [files] is
 * posted again on every status or progress change so the list can redraw.
 */
class UploadViewModel : ViewModel() {
    val filePickEvent = MutableLiveData(false)
    val imagePickEvent = MutableLiveData(false)
    val files = MutableLiveData<List<ChatFileInfo>>(emptyList())
    private val current get() = files.value!!

    val isBusy get() = current.any { it.uploadStatusLive.value == FileStatus.WAITING || it.uploadStatusLive.value == FileStatus.UPLOADING }
    val canAddImages get() = current.none { !it.isImage }
    val canAddFiles get() = current.none { it.isImage }
    fun reachedLimit(max: Int) = current.size >= max

    // A picker is about to open: the pick requests are consumed so they don't fire again.
    fun prepareLaunch() {
        filePickEvent.value = false
        imagePickEvent.value = false
    }

    fun addImage(uri: Uri) = addToUpload(listOf(uri))

    fun addToUpload(uris: List<Uri>) {
        val added = uris.map { fromUri(it) }
        files.value = current + added
        added.filter { it.uploadStatusLive.value == FileStatus.NONE }.forEach(::upload)
    }

    private fun upload(file: ChatFileInfo) {
        update(file, FileStatus.WAITING)
        UploadManager.uploadFile(file.path, file.name, file.contentType, {
            file.updateProgress(it)
            update(file, FileStatus.UPLOADING)
        }, { data ->
            file.dKey = data.dkey.orEmpty()
            file.url = data.getAccessUrl().orEmpty()
            file.tokens = data.getTokens()
            file.maxTokens = data.getMaxTokens()
            update(file, FileStatus.SUCCESS)
        }, { _, _ -> update(file, FileStatus.UPLOAD_FAILED) })
    }

    private fun update(file: ChatFileInfo, status: FileStatus) {
        file.postUploadStatus(status)
        files.postValue(current)
    }
}
