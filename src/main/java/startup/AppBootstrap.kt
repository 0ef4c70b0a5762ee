package startup

import android.app.Application
import android.content.Context
import com.renvoro.baiying.startup.checkAndInitTasks
import com.renvoro.baiying.startup.initTasks

/**
 * Start-up of the SDK tasks: at process start unless this is the first launch, and when Dart asks
 * ("initAppSDK") once the privacy terms are agreed.
 */
object AppBootstrap {
    // checkAndInitTasks reads the first-launch flag through SharedPreferencesUtils, which
    // BCApplication.onCreate initialises before calling this.
    fun preInit(application: Application) = checkAndInitTasks(application)

    fun init(context: Context) = initTasks(context)
}
