/*
 * Routes FlutterBoost navigation requests to Android activities. Native pushes look up the page
 * name in routeMap, fall back to MainActivity, and start that activity for a result from
 * FlutterBoost's current activity. Flutter pushes send "login" to LoginActivity and otherwise open
 * a FlutterBoostActivity subclass on the cached engine. Both paths take the page name, arguments
 * and flags from the FlutterBoostRouteOptions they are given. popRoute only logs and returns
 * false.
 */
package com.renvoro.baiying

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.renvoro.baiying.activity.BCFlutterBoostActivity
import com.renvoro.baiying.activity.DialogPageActivity
import com.renvoro.baiying.activity.LoginActivity
import com.renvoro.baiying.activity.TransparencyPageActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs

class BCFlutterBoostDelegate : FlutterBoostDelegate {

    private val tag = "BCFlutterBoostDelegate"

    /**
     * Page names mapped to fixed activities; each push method has its own fallback for names that
     * are not in this map.
     */
    private val routeMap = mapOf(
        "chat" to MainActivity::class.java,
        "dialogPage" to DialogPageActivity::class.java
    )

    override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
        DevLog.i(tag, "pushNativeRoute : name = ${options.pageName()}, arguments = ${options.arguments()}")
        val activity = routeMap[options.pageName()] ?: MainActivity::class.java
        val intent = Intent(FlutterBoost.instance().currentActivity(), activity)
        // Only the chat route forwards urlCallback; a missing, non-string or empty value is left
        // off the intent.
        if (options.pageName() == "chat") {
            val urlCallback = options.arguments()["urlCallback"] as? String
            if (urlCallback.isNullOrEmpty().not()) {
                intent.putExtra("urlCallback", urlCallback)
            }
        }
        FlutterBoost.instance().currentActivity().startActivityForResult(intent, options.requestCode())
    }

    override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
        if (options.pageName() == "login") {
            val activity = FlutterBoost.instance().currentActivity()
            LoginActivity.launch(activity, options)
            return
        }

        DevLog.i(tag, "pushFlutterRoute : name = ${options.pageName()}, arguments = ${options.arguments()}")
        var activityClass = routeMap[options.pageName()]
        // An unmapped Flutter page picks its container by opacity: opaque gives
        // BCFlutterBoostActivity, otherwise TransparencyPageActivity.
        if (activityClass == null) {
            activityClass = if (options.opaque()) BCFlutterBoostActivity::class.java else TransparencyPageActivity::class.java
        }
        // If the mapped class is not a FlutterBoostActivity subclass, the push ends and nothing
        // opens, because the cached-engine builder below accepts only that type.
        if (FlutterBoostActivity::class.java.isAssignableFrom(activityClass).not()) {
            return
        }
        val activity = FlutterBoost.instance().currentActivity()
        val intent = FlutterBoostActivity.CachedEngineIntentBuilder(activityClass as Class<out FlutterBoostActivity?>)
            .destroyEngineWithActivity(false)
            .uniqueId(options.uniqueId())
            .backgroundMode(
                if (options.opaque()) FlutterActivityLaunchConfigs.BackgroundMode.opaque else FlutterActivityLaunchConfigs.BackgroundMode.transparent
            )
            .url(options.pageName())
            .urlParams(options.arguments())
            .build(activity)
        // The page name is also stored under page_name so that the started activity can read it
        // directly from its intent.
        intent.putExtra("page_name", options.pageName())
        activity.startActivity(intent)
    }

    override fun popRoute(options: FlutterBoostRouteOptions): Boolean {
        DevLog.i(tag, "popRoute : name = ${options.pageName()}, arguments = ${options.arguments()}")
        return false
    }
}
