/*
 * Subclasses HomePageHook and passes page creation straight through to the base hook.
 */
package app.jsbridge

import app.hook.HomePageHook
import com.renvoro.baiying.MainActivity

class HomePageDelegate : HomePageHook() {
    override fun onPageCreate(activity: MainActivity) {
        super.onPageCreate(activity)
    }
}
