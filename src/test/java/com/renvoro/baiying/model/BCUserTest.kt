/*
 * Checks BCUser's token and status flags, and that its audit status LiveData posts only when the
 * value changes. State lives on the BCUser object itself, and the test expects it to start with no
 * token.
 */
package com.renvoro.baiying.model

import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BCUserTest {
    @Test
    fun statusTokenAndAuditStatusRules() {
        assertFalse(BCUser.hasToken())
        BCUser.setToken("tok")
        BCUser.setStatus(3)
        assertTrue(BCUser.hasToken() && BCUser.isBanned() && !BCUser.isMuted())
        BCUser.setStatus(2)
        assertTrue(!BCUser.isBanned() && BCUser.isMuted())

        val seen = mutableListOf<Int>()
        BCUser.getAuditStatusLiveData().observeForever { seen += it }
        for (status in listOf(0, 4, 4)) {
            BCUser.setAuditStatus(status)
            // Each value is delivered before the next is set, so seen records every post that
            // actually happened.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(0, 4), seen) // only changes are posted
    }
}
