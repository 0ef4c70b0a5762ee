/*
 * Checks that the environment stored under flutter.environment chooses both PrefsStore's key
 * suffix and ApiHostConfig's base URL. An empty value maps to production, and the custom
 * environment reads its host from flutter.customBCHost. It also checks that per-user keys exist
 * only for a signed-in user.
 */
package com.renvoro.baiying

import app.bridge.PrefsStore
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiHostConfigTest {
    @Test
    fun storedEnvironmentPicksKeySuffixAndBaseUrl() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0)
        fun env(name: String) = prefs.edit().putString("flutter.environment", name).commit()
        mapOf("" to ("k.prod" to "https://app.example/"), "test" to ("k.test" to "https://app-test.example/"),
            "preRelease" to ("k.pre" to "https://app-preview.example/")).forEach { (stored, expected) ->
            env(stored)
            // The stored name is the failure message, so a failing round names its environment.
            assertEquals(stored, expected, PrefsStore.suffixedKey("k") to ApiHostConfig.getBaseUrl())
        }
        env("custom")
        assertEquals("k.custom", PrefsStore.suffixedKey("k"))
        assertThrows(IllegalStateException::class.java) { ApiHostConfig.getBaseUrl() } // no custom host stored
        prefs.edit().putString("flutter.customBCHost", "https://dev.example/").commit()
        assertEquals("https://dev.example/", ApiHostConfig.getBaseUrl())

        assertNull(PrefsStore.userKey("draft")) // signed out
        prefs.edit().putString("flutter.token.custom", "tok").putString("flutter.uuid.custom", "u1").commit()
        // Once a token and uuid exist under the custom suffix, userKey appends the uuid, giving
        // draft.u1.
        assertEquals("draft.u1", PrefsStore.userKey("draft"))
    }
}
