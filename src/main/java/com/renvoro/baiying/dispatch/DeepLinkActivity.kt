/*
 * Routes each incoming launch, whether a deep link or an opened push notification, to the right
 * screen and then closes itself. handleIntent runs from both onCreate and onNewIntent. It sends
 * first-time users to the splash screen, then reads the "JMessageExtra" payload through
 * parsePushPayload, which sets pushChannelType and the shared BCPushMessageReceiver.pushChannel
 * name. When a channel is found, it posts a PushEvent and records an analytics event. It then
 * dispatches on the URI host, and every path ends in finishDelayed.
 */
package com.renvoro.baiying.dispatch

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.renvoro.baiying.BCApplication
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.activity.BaseWebActivity
import com.renvoro.baiying.activity.EmptyActivity
import com.renvoro.baiying.activity.PortraitWebActivity
import com.renvoro.baiying.dispatch.push.BCPushMessageReceiver
import com.renvoro.baiying.splash.SplashActivity
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.jeremyliao.liveeventbus.LiveEventBus
import app.bridge.ActivityStack
import app.bridge.LogUtil
import app.bridge.PrefsStore
import com.renvoro.baiying.activity.BCBaseActivity
import analytics.Analytics
import app.event.PushEvent

class DeepLinkActivity : BCBaseActivity() {
    val logTag: String = "deeplink"
    /**
     * Reset to null at the start of each handleIntent, so hasPushChannel reflects only the current
     * intent; it stays null when the payload has no rom_type or a non-numeric one.
     */
    var pushChannelType: Byte? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Routes from the intent parameter, so a launch into an already running instance is
        // handled like a fresh one.
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finishDelayed()
            return
        }
        // Checked before any payload parsing, so on first launch no PushEvent or push analytics is
        // produced.
        if (isFirstLaunch()) {
            SplashActivity.launch(this)
            finishDelayed()
            return
        }

        val action = intent.action
        val data: Uri? = intent.data
        LogUtil.log(logTag, "uri: $data")
        val extrasString = intent.extras?.getString("JMessageExtra")
        LogUtil.log(logTag, "extras: $extrasString")
        // Clears the previous intent's channel so an intent without a payload is not counted as a
        // push.
        pushChannelType = null
        if (!extrasString.isNullOrEmpty()) {
            parsePushPayload(extrasString)
        }
        if (hasPushChannel()) {
            LiveEventBus.get(PushEvent::class.java).post(PushEvent())
            // is_coldstart is true when MainActivity is not in the activity stack at the time of
            // the click.
            Analytics.trackEvent("push", "item", mapOf("is_coldstart" to !isHomePageAlive()))
        }

        // Anything other than a VIEW intent with a URI falls back to a plain home page launch with
        // no data.
        if (Intent.ACTION_VIEW == action && data != null) {
            when (data.host) {
                "homepage" -> {
                    openHomePage(data)
                }

                "landingpage" -> {
                    openLandingPage(data)
                }

                "openapp" -> {
                    // When MainActivity already exists, no new home page is started; EmptyActivity
                    // is launched only when the application reports it is not in the foreground.
                    if (isHomePageAlive()) {
                        if (!(application as BCApplication).isForeground()) {
                            startEmptyActivity()
                        }
                        finishDelayed()
                    } else {
                        openHomePage()
                    }
                }

                else -> {
                    // Unknown hosts still reach the home page, with the URI passed along.
                    openHomePage(data)
                }
            }
        } else {
            openHomePage()
        }
    }

    /**
     * Takes the "url" query parameter, or "" when absent. If MainActivity is alive, the web page
     * opens over it. Otherwise startActivities builds MainActivity under PortraitWebActivity, so
     * going back from the page lands on the home screen.
     */
    fun openLandingPage(data: Uri) {
        val webUrl = data.getQueryParameter("url") ?: ""
        if (isHomePageAlive()) {
            BaseWebActivity.launch(this, webUrl, "")
        } else {
            val scheduledIntent = Intent(this, PortraitWebActivity::class.java).apply {
                putExtra("url", webUrl)
                putExtra("shouldOverrideUrlLoading", false)
            }
            startActivities(
                arrayOf(
                    Intent(this, MainActivity::class.java),
                    scheduledIntent
                )
            )
        }
        finishDelayed()
    }

    fun isFirstLaunch(): Boolean {
        // Defaults to true, so a missing key counts as a first launch.
        return PrefsStore.getBoolean("flutter.firstLaunch", true)
    }

    fun hasPushChannel(): Boolean {
        return pushChannelType != null
    }

    fun isHomePageAlive(): Boolean {
        return ActivityStack.hasActivity(MainActivity::class.java)
    }

    fun openHomePage(data: Uri? = null) {
        // Passes hasPushChannel so MainActivity learns whether this launch came from a push
        // payload with a channel.
        MainActivity.launch(this, data, hasPushChannel())
        finishDelayed()
    }

    fun startEmptyActivity() {
        EmptyActivity.launch(this)
    }

    /**
     * For example, {"rom_type":2} sets pushChannelType to 2 and pushChannel to "huawei", and a
     * payload without rom_type sets both to null and "". Malformed JSON is caught before either is
     * assigned, so pushChannel keeps its earlier value.
     */
    fun parsePushPayload(push: String) {
        try {
            val extrasObject = JsonParser.parseString(push).asJsonObject
            pushChannelType = if (extrasObject.has("rom_type")) {
                try {
                    extrasObject["rom_type"].asInt.toByte()
                } catch (ex: NumberFormatException) {
                    // a non-numeric rom_type leaves the channel unknown
                    null
                }
            } else {
                null
            }
            BCPushMessageReceiver.pushChannel = pushChannelType?.let { channelName(it) } ?: ""
            LogUtil.log(logTag, "pushChannelType: $pushChannelType, pushChannelName: ${BCPushMessageReceiver.pushChannel}")
        } catch (ex: JsonSyntaxException) {
            // a malformed payload is ignored
        }
    }

    /**
     * Defers finish() to a later main-thread message, so it runs after handleIntent and the
     * activity starts it issued have returned.
     */
    fun finishDelayed() {
        Handler(Looper.getMainLooper()).post {
            finish()
        }
    }

    /**
     * Codes 0 to 8 map to names; any other byte, including negative ones, yields "".
     */
    fun channelName(typeCode: Byte): String =
        when (typeCode) {
            0.toByte() -> "jpush"
            1.toByte() -> "xiaomi"
            2.toByte() -> "huawei"
            3.toByte() -> "meizu"
            4.toByte() -> "oppo"
            5.toByte() -> "vivo"
            6.toByte() -> "asus"
            7.toByte() -> "honor"
            8.toByte() -> "fcm"
            else -> ""
        }
}
