package app.hook

import com.renvoro.baiying.MainActivity

/** Something to run when the home page (MainActivity) is created; installed through PluginManager. */
open class HomePageHook {
    open fun onPageCreate(activity: MainActivity) {
        app.log.Logger.d("HomePageHook", "onPageCreate: ${javaClass.simpleName}")
    }
}
