/*
 * Tests the app channel that Dart calls on baiying.baichuan.dev/app, plus the start-up wiring of
 * home page hooks and network and foreground tracking. call invokes a method from the Dart end and
 * idles the main looper so the reply arrives before assertions. The reply exposes value, error,
 * notImplemented and done. Login runs through JVerification against OperatorGateway, whose static
 * settings are reset before each test. WeChat sign-in finishes by replaying a response through
 * WXEntryActivity.
 */
package com.renvoro.baiying

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.bridge.DeviceInfo
import cn.jiguang.verifysdk.api.OperatorGateway
import com.idlefish.flutterboost.FlutterBoost
import com.renvoro.baiying.activity.BCFlutterBoostActivity
import com.renvoro.baiying.dispatch.push.BCPushMessageReceiver
import com.renvoro.baiying.startup.SpeechTask
import com.rousetime.android_startup.manager.StartupCacheManager
import com.renvoro.baiying.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppChannelTest {
    private val app = RuntimeEnvironment.getApplication() as BCApplication
    private val prefs = app.getSharedPreferences("FlutterSharedPreferences", 0)
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Moves the looper clock ahead by ms, running delayed tasks that come due.
     */
    private fun idle(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    private fun call(method: String, args: Any? = null) = FlutterBoost.instance().engine.dartExecutor.dartEnd
        .invokeHost("baiying.baichuan.dev/app", method, args).also { looper.idle() }

    @Before
    fun resetGateway() = OperatorGateway.reset()

    @Test
    fun appStartWiresHomeHooksNetworkAndForeground() {
        // Robolectric leaves the manifest's providers out; a phone starts androidx.startup's (ProcessLifecycleOwner) first.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("HomePageHook").any { it.msg == "onPageCreate: HomePageDelegate" })

        // single also checks that exactly one network callback was registered.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        callback.onLost(network); idle(1000); callback.onAvailable(network); idle(3000)
        assertNull(app.networkLiveData.value) // a drop shorter than 2 s is never reported
        // After 2000 ms with no network, false is reported.
        callback.onLost(network); idle(2000)
        assertEquals(false, app.networkLiveData.value)
        // Getting the network back reports true without any delay.
        callback.onAvailable(network); looper.idle()
        assertEquals(true, app.networkLiveData.value)

        assertTrue(app.isForeground())
        // After pause, stop and 1000 ms, the app counts as background and a duration event for the
        // app has been logged.
        home.pause().stop(); idle(1000)
        assertFalse(app.isForeground())
        assertTrue(ShadowLog.getLogsForTag("analytics").any { it.msg.startsWith("page = app, event = duration") })
    }

    @Test
    fun appChannelAnswersFromAppState() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // Privacy version 1 is stored while the current one is 2, so an update must be shown; once
        // 2 is stored it need not be.
        prefs.edit().putString("flutter.environment", "test").putLong("flutter.privacyVersion.test", 1).commit()
        BCPushMessageReceiver.pushChannel = "xiaomi"
        // The environment is answered uppercased, and switching is allowed in the test
        // environment.
        val answers = mapOf("getDeviceId" to "a1b2c3d4", "getEnvironment" to "TEST",
            "canSwitchEnvironment" to true, "currentPrivacyVersion" to 2, "needsToShowPrivacyUpdate" to true,
            "getPushChannel" to "xiaomi", "isWXInstalled" to false)
        // The method name is the failure message.
        answers.forEach { (method, value) -> assertEquals(method, value, call(method).value) }
        assertEquals("a1b2c3d4" to "android", DeviceInfo.deviceInfo.let { it["deviceId"] to it["os_name"] })
        prefs.edit().putLong("flutter.privacyVersion.test", 2).commit()
        assertEquals(false, call("needsToShowPrivacyUpdate").value)
        assertTrue(call("noSuchMethod").notImplemented)
        // With WeChat installed (signed as the real SDK checks), wechatAuth sends it a SendAuth request.
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig.apply { isAccessible = true }.get(null) as String))
        })
        // WeChat answers by starting WXEntryActivity with a SendAuth.Resp; its code (or its errCode) answers the call.
        fun signIn(errCode: Int) = call("wechatAuth").also {
            // The request must target WeChat; its extras rebuild the SendAuth.Req, whose state is
            // echoed in the response.
            val auth = SendAuth.Req(shadowOf(app).nextStartedActivity.apply { assertEquals("com.tencent.mm", component!!.packageName) }.extras)
            assertEquals("snsapi_userinfo", auth.scope)
            MMessageActV2.send(app, MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                bundle = Bundle().apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }.also { b ->
                    SendAuth.Resp().apply { this.errCode = errCode; errStr = "cancelled"; code = "081AbCdE"; state = auth.state }.toBundle(b)
                }
            })
            // The call stays pending until WXEntryActivity handles the response.
            assertFalse(it.done)
            Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        }
        assertEquals("081AbCdE", signIn(BaseResp.ErrCode.ERR_OK).value)
        // On cancel the call fails with the errCode as its code, here "-2", and errStr as its
        // message.
        assertEquals("-2" to "cancelled", signIn(BaseResp.ErrCode.ERR_USER_CANCEL).error.let { it.code to it.message })

        call("showToast", "saved")
        assertEquals("saved", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text)
        // A BCFlutterBoostActivity is opened so openUrl has a page to start the custom tab from;
        // the tab intent is read from that page.
        val page = Robolectric.buildActivity(BCFlutterBoostActivity::class.java).setup().get()
        call("openUrl", "https://example.org/terms")
        val tab = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/terms", tab.action to tab.dataString)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
        call("exitApp")
        // exitApp is signalled as true on eventLiveData.
        assertEquals(true, app.eventLiveData.value)
        assertFalse(StartupCacheManager.instance.hadInitialized(SpeechTask::class.java)) // first launch: nothing ran
        call("initAppSDK")
        assertTrue(StartupCacheManager.instance.hadInitialized(SpeechTask::class.java))
    }

    @Test
    fun oneTapLoginGoesThroughJVerification() {
        assertEquals(false, call("checkJVerifyInitSuccess").value)
        // Initialisation answers 8000 with its result text.
        assertEquals(mapOf("code" to 8000, "result" to "init success"), call("initJVerify").value)
        assertEquals(true, call("checkJVerifyInitSuccess").value)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // With no SIM, one-tap login is unavailable; with a ready SIM it is available.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals(false, call("checkJVerifyEnable").value)
        telephony.setSimState(TelephonyManager.SIM_STATE_READY) // on a cellular network
        assertEquals(true, call("checkJVerifyEnable").value)
        OperatorGateway.operator = "CM"; OperatorGateway.securityNum = "138****0000"
        val pre = call("preLogin").value as Map<*, *>
        // Pre-login answers 7000 with the operator and masked number set on the gateway.
        assertEquals(listOf(7000, "CM", "138****0000"), listOf(pre["code"], pre["operatorType"], pre["mobile"]))
        assertEquals(true, call("isValidPreLoginCache").value)
        call("clearPreLoginCache")
        assertEquals(false, call("isValidPreLoginCache").value)
        val login = call("loginAuth").value as Map<*, *>
        // Login answers 6000, the operator and a non-empty token.
        assertEquals(6000 to "CM", login["code"] to login["operatorType"])
        assertTrue((login["loginToken"] as String).isNotEmpty())
    }

    @Test
    fun preLoginTimesOutAndAnswersOnce() {
        call("initJVerify")
        // The operator answers only after 15 s, beyond the app's own wait.
        OperatorGateway.operator = "CU"; OperatorGateway.latencyMillis = 15_000
        val reply = call("preLogin")
        // After 9999 ms there is still no answer.
        idle(9_999)
        assertFalse(reply.done)
        idle(1) // the SDK's own timeout answer comes after the app's fallback
        // The fallback reply carries only the code, and as a string.
        assertEquals(mapOf("code" to "7001"), reply.value)
        idle(10_000) // a second reply would throw "Reply already submitted"
    }
}

