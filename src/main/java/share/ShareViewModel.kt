/*
 * Drives a share panel as a LiveData state machine. A panel action sets a Generating state; once
 * share info is loaded, deliver turns that state into a ShareUrl, ShareImage or ShareMpcard held
 * in content and moves to the matching result state. Info may arrive before or after the request,
 * and whichever comes second triggers delivery. loading is true while a request waits for info or
 * info is being loaded.
 */
package share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

enum class ShareState { Idle, Start, GeneratingUrl, Url, GeneratingImage, Image, GeneratingPoster, Poster }

enum class ShareChannel { WxSession, WxTimeline }

class ShareUrl(private val url: String) {
    fun url() = url
}

class ShareImage(private val path: String) {
    fun path() = path
}

/** Mini program card: page path, web page url and the local card image. */
class ShareMpcard(private val data: ImageData) {
    fun path() = data.mpPath.orEmpty()
    fun url() = data.shareUrl.orEmpty()
    fun imageUrl() = data.imagePath
}

/**
 * The page feeds selection and share info in (ShareDialogFragment.createActionHandler); a panel
 * action asks for a url, image or poster, which is made from the latest share info.
 */
class ShareViewModel : ViewModel() {
    private val state = MutableLiveData(ShareState.Idle)
    private val loading = MutableLiveData(false)
    private val message = MutableLiveData<String?>()
    private val hasSelected = MutableLiveData(false)
    /**
     * Each write to rounds also updates hasSelected: a count above zero, such as 2, makes it true,
     * while null or 0 makes it false.
     */
    private val rounds = object : MutableLiveData<Int>(0) {
        override fun setValue(value: Int?) {
            super.setValue(value)
            hasSelected.value = (value ?: 0) > 0
        }
    }
    private val allSelected = MutableLiveData(false)
    /**
     * States in which a panel action is still waiting for its content.
     */
    private val generating = setOf(ShareState.GeneratingUrl, ShareState.GeneratingImage, ShareState.GeneratingPoster)
    private var info: ImageData? = null
    private var content: Any? = null
    private var channel: ShareChannel? = null

    fun state(): LiveData<ShareState> = state
    fun loading(): LiveData<Boolean> = loading
    fun loadingState() = loading
    fun error(): LiveData<String?> = message
    fun toastMessage() = message
    fun rounds(): MutableLiveData<Int> = rounds
    fun allSelected(): LiveData<Boolean> = allSelected
    fun hasSelected(): LiveData<Boolean> = hasSelected
    fun shareContent() = content
    fun channel() = channel

    /**
     * Clears the loaded info and last content so a new share cannot reuse the previous one. The
     * state is left as it is.
     */
    fun prepare() {
        info = null
        content = null
        channel = null
        loading.value = false
    }

    fun showStart() { state.value = ShareState.Start }

    fun finish() {
        loading.value = false
        state.value = ShareState.Idle
    }

    fun selectAll() = setAllSelected(true)
    fun unselectAll() = setAllSelected(false)
    fun setAllSelected(selected: Boolean) { allSelected.value = selected }

    @Suppress("UNCHECKED_CAST")
    fun setShareInfo(map: Map<String, Any?>) {
        loading.value = true
        // The completion stores the info and delivers any request that is already waiting.
        ImageData.loadImage(map as Map<String, Any>, this) {
            info = it
            loading.value = false
            deliver()
        }
    }

    fun generateUrl() = generate(ShareState.GeneratingUrl)
    fun generatePoster() = generate(ShareState.GeneratingPoster)
    fun generateImage(channel: ShareChannel) {
        this.channel = channel
        generate(ShareState.GeneratingImage)
    }

    // Runs on OkHttp's thread: a pending generation goes back to the start panel.
    fun onImageLoadFailed() {
        // Uses postValue because setValue may only be called on the main thread. Only a waiting
        // generation is reset; idle and result states stay.
        if (state.value in generating) state.postValue(ShareState.Start)
    }

    private fun generate(next: ShareState) {
        state.value = next
        // If info is already loaded, the deliver call below changes the state again at once and
        // clears loading.
        loading.value = info == null
        deliver()
    }

    private fun deliver() {
        // Without info nothing happens here; setShareInfo's completion calls this again when the
        // info arrives.
        val data = info ?: return
        when (state.value) {
            ShareState.GeneratingUrl -> show(ShareUrl(data.shareUrl.orEmpty()), ShareState.Url)
            // WxSession gets a mini program card, while WxTimeline gets a plain image of
            // imagePath.
            ShareState.GeneratingImage -> show(if (channel == ShareChannel.WxSession) ShareMpcard(data) else ShareImage(data.imagePath), ShareState.Image)
            ShareState.GeneratingPoster -> show(ShareImage(data.imagePath), ShareState.Poster)
            else -> {}
        }
    }

    /**
     * content is set before state, so observers reacting to the new state read the new content.
     */
    private fun show(shared: Any, next: ShareState) {
        content = shared
        loading.value = false
        state.value = next
    }
}
