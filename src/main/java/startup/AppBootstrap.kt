package startup

import android.app.Application
import android.content.Context
import com.renvoro.baiying.startup.checkAndInitTasks
import com.renvoro.baiying.startup.initTasks
import com.renvoro.baiying.utils.SharedPreferencesUtils

/**
 * Start-up of the SDK tasks: at process start unless this is the first launch, and when Dart asks
 * ("initAppSDK") once the privacy terms are agreed.
 */
object AppBootstrap {
    fun preInit(application: Application) {
        // checkAndInitTasks reads the first-launch flag through SharedPreferencesUtils.
        SharedPreferencesUtils.init(application)
        checkAndInitTasks(application)
    }

    fun init(context: Context) = initTasks(context)
}
