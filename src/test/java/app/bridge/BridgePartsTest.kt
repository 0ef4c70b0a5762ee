/*
 * Robolectric tests of the bridge helpers: bridge-message parsing and URL encoding, the loading
 * and confirm dialogs, status bar colour, keep-screen-on, app exit, and ActivityStack's lookup and
 * finishing rules. Activities come from Robolectric's buildActivity and are pushed onto
 * ActivityStack by hand.
 */
package app.bridge

import android.app.Activity
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.os.*
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import com.renvoro.baiying.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class BridgePartsTest {
    // Gives a plain FragmentActivity that has been taken through create, start and resume.
    private fun open() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private class Other : Activity()

    @Test
    fun parsesBridgeMessages() {
        // data is a JSON string parsed again as an object, and numbers come back as Double, so 2
        // becomes 2.0.
        assertEquals("search" to mapOf("q" to "a b", "n" to 2.0), BridgeMessageParser.parseBridgeMessage("""{"action":"search","data":"{\"q\":\"a b\",\"n\":2}"}"""))
        assertEquals("close" to emptyMap<String, Any>(), BridgeMessageParser.parseBridgeMessage("""{"action":"close"}"""))
        // Rejected inputs: broken JSON, a missing action, a top-level array, and data given as an
        // object instead of a string.
        for (bad in listOf("{action", """{"data":"{}"}""", "[1]", """{"action":"a","data":{}}""")) assertNull(BridgeMessageParser.parseBridgeMessage(bad))
        // A space becomes %20 rather than +, a plus sign is escaped, and non-ASCII text is
        // percent-encoded.
        assertEquals("a%20b%2Bc%E5%A5%BD", BridgeMessageParser.urlEncode("a b+c好"))
    }

    @Test
    fun loadingShowsOnceAndConfirmButtonsRunTheirCallbacks() {
        val activity = open()
        DialogHelper.showLoading(activity)
        val loading = ShadowDialog.getLatestDialog()
        // A second showLoading while one is already showing adds no dialog.
        DialogHelper.showLoading(activity)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        DialogHelper.dismissLoading()
        assertFalse(loading.isShowing)
        val clicked = mutableListOf<String>()
        // first_button runs the negative callback and second_button the positive one, and either
        // click also dismisses the dialog.
        for (button in listOf(R.id.first_button, R.id.second_button)) {
            DialogHelper.showConfirmDialog(activity, "标题", "内容", onNegativeClick = { clicked += "no" }, onPositiveClick = { clicked += "yes" })
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(button)!!.performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("no", "yes"), clicked)
    }

    @Test
    fun windowHelpersAndExit() {
        val activity = open()
        StatusBarHelper.applyStatusBarColor(activity)
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        assertTrue(WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars)
        val below = open()
        ActivityStack.push(below)
        ActivityStack.push(activity)
        ScreenUtils.setKeepScreenOn(true) // acts on the top activity only
        // The screen flag change is posted, so the main looper is drained before it is checked.
        shadowOf(getMainLooper()).idle()
        val keepOn = { a: Activity -> a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        assertEquals(true to false, keepOn(activity) to keepOn(below))
        ScreenUtils.setKeepScreenOn(false)
        shadowOf(getMainLooper()).idle()
        assertFalse(keepOn(activity))
        AppExit.exitApp(activity)
        // exitApp finishes the activity and kills the process, which Robolectric records instead
        // of ending the test.
        assertTrue(activity.isFinishing && ShadowProcess.wasKilled(Process.myPid()))
        // Removes both activities so later tests do not find them on the stack.
        listOf(activity, below).forEach(ActivityStack::remove)
    }

    @Test
    fun activityStackRules() {
        val (a, b, c) = List(3) { open() }
        val other = Robolectric.buildActivity(Other::class.java).setup().get()
        listOf(a, other, b, c).forEach(ActivityStack::push)
        assertTrue(ActivityStack.hasActivity(FragmentActivity::class.java))
        assertFalse(ActivityStack.hasActivity(Activity::class.java)) // exact class only
        ActivityStack.finishAllOf(Other::class.java) // from the top down to the first Other
        // a sits below the topmost Other and is untouched, while Other and everything above it
        // finish.
        assertEquals(listOf(false, true, true, true), listOf(a, other, b, c).map { it.isFinishing })
        val d = open()
        ActivityStack.push(d)
        // Every stacked activity except a is finished, so the newly pushed d finishes too.
        ActivityStack.finishOthers(a)
        assertEquals(false to true, a.isFinishing to d.isFinishing)
    }
}
