/*
 * Checks BCActivityManager with three set-up activities. The last one registered is on top.
 * Finishing all but a given activity leaves that one unfinished and on top. Finishing all leaves
 * no top activity at all.
 */
package com.renvoro.baiying.utils

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BCActivityManagerTest {
    @Test
    fun finishesAllButCurrentThenAll() {
        val (a, b, c) = List(3) { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }
        listOf(a, b, c).forEach(BCActivityManager::registerActivity)
        assertEquals(c, BCActivityManager.getTopActivity())
        // The middle activity is passed, so the test shows the one kept is the argument and not
        // simply the newest.
        BCActivityManager.finishAllExceptCurrent(b)
        assertEquals(listOf(true, false, true), listOf(a, b, c).map { it.isFinishing })
        assertEquals(b, BCActivityManager.getTopActivity())
        BCActivityManager.finishAll()
        assertEquals(true to null, b.isFinishing to BCActivityManager.getTopActivity())
    }
}
