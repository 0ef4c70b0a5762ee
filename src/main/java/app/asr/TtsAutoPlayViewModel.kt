/*
 * Keeps the per-user text-to-speech auto-play setting in PrefsStore and reports it to a web page
 * through runJS. toggleAutoPlay flips the stored value, dispatches a tts:config:changed event and
 * sets a status message. handleFunctionAction answers an app:tts:config:get request through the
 * page's named callback. runJS is lateinit and must be assigned before either method runs.
 */
package app.asr

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bridge.PrefsStore
import app.bridge.WebViewJsBridge
import com.google.gson.Gson

class TtsAutoPlayViewModel : ViewModel() {


    private val _statusText = MutableLiveData<String>(null)
    val statusText: LiveData<String>
        get() = _statusText

    /**
     * autoPlayKey is a getter with no backing field, so reading it here works even though it is
     * declared further down.
     */
    private val _autoPlayEnabled = MutableLiveData(PrefsStore.getBoolean(autoPlayKey, false))
    val autoPlayEnabled: LiveData<Boolean>
        get() = _autoPlayEnabled

    fun toggleAutoPlay() {
        val newValue = !(autoPlayEnabled.value ?: false)
        PrefsStore.putBoolean(autoPlayKey, newValue)
        _autoPlayEnabled.value = newValue

        val jsonObject = mapOf("auto_play_tts" to newValue)
        val json = Gson().toJson(jsonObject)
        val js = WebViewJsBridge.buildDispatchScript("tts:config:changed", json)
        runJS(js)

        if (_autoPlayEnabled.value ?: false) {
            _statusText.value = "已开启自动播报"
        } else {
            _statusText.value = "已关闭自动播报"
        }
    }

    fun handleFunctionAction(action: String, dataMap: Map<String, Any?>): Boolean {
        // Returns true only when it handled the request; any other action or fn yields false.
        if (action != "function:") return false
        if (dataMap["fn"] == "app:tts:config:get") {
            val jsonObject = mapOf("auto_play_tts" to PrefsStore.getBoolean(autoPlayKey, false))
            val json = Gson().toJson(jsonObject)
            // A missing or non-string callback name becomes an empty string passed to
            // buildCallbackScript.
            val jsCallback = dataMap["jsCallback"] as? String ?: ""
            val js = WebViewJsBridge.buildCallbackScript(jsCallback, json)
            runJS(js)
            return true
        }
        return false
    }

    fun refreshAutoPlay() {
        // The key depends on PrefsStore.userKey, so this reads the value stored under whatever key
        // currently applies.
        _autoPlayEnabled.value = PrefsStore.getBoolean(autoPlayKey, false)
    }

    /**
     * Recomputed on every access. Falls back to the raw key when userKey returns null.
     */
    val autoPlayKey: String
        get() = PrefsStore.userKey("flutter.tts_autoplay") ?: "flutter.tts_autoplay"

    lateinit var runJS: (String) -> Unit
}
