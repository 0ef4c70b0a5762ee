package app.jsbridge

import app.hook.HomePageHook
import com.renvoro.baiying.HomePageActivity

class HomePageDelegate : HomePageHook() {
    override fun onPageCreate(activity: HomePageActivity) {
        super.onPageCreate(activity)
    }
}
