/*
 * Checks that toggling TTS auto-play stores the flag under a key ending in the current user's uuid
 * and pushes a tts:config:changed dispatch to the page. It also checks that the page's
 * app:tts:config:get call is answered through its jsCallback with the value for whoever is the
 * current user.
 */
package app.asr

import app.bridge.PrefsStore
import com.renvoro.baiying.model.BCUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TtsAutoPlayViewModelTest {
    @Test
    fun toggleStoresPerUserAndPageAsksForIt() {
        BCUser.setToken("token")
        PrefsStore.putString(BCUser.KEY_UUID, "u1")
        val scripts = mutableListOf<String>()
        val model = TtsAutoPlayViewModel().apply { runJS = { scripts += it } }
        model.toggleAutoPlay()
        assertEquals(true, PrefsStore.getBoolean("flutter.tts_autoplay.u1", false))
        assertEquals("window.__BC_EXTERNAL_STORE__.dispatch(`tts:config:changed`, String.raw`{\"auto_play_tts\":true}`);", scripts.last())
        val get = mapOf("fn" to "app:tts:config:get", "jsCallback" to "cb")
        assertEquals(true, model.handleFunctionAction("function:", get))
        assertEquals("cb(`{\"auto_play_tts\":true}`)", scripts.last())
        PrefsStore.putString(BCUser.KEY_UUID, "u2") // another user has not turned it on
        assertEquals(true, model.handleFunctionAction("function:", get))
        assertEquals("cb(`{\"auto_play_tts\":false}`)", scripts.last())
        // A prefix other than "function:" and an unknown fn are both left unhandled and add no
        // script, so only three scripts are produced in all.
        assertEquals(false to false, model.handleFunctionAction("open:", get) to model.handleFunctionAction("function:", mapOf("fn" to "x")))
        assertEquals(3, scripts.size)
    }
}
