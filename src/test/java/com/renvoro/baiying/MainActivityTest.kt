package com.renvoro.baiying

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.idlefish.flutterboost.FlutterBoost
import com.airbnb.lottie.LottieAnimationView
import com.renvoro.baiying.utils.SharedPreferencesUtils
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication() as BCApplication
        val dart = FlutterBoost.instance().engine.dartExecutor.dartEnd
        dart.onMethod("baiying.baichuan.dev/chat") { _, _ -> null }
        dart.onMethod("baiying.baichuan.dev/app") { _, _ -> null }
        SharedPreferencesUtils.putString(SharedPreferencesUtils.KEY_TOKEN, "tok")
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val a = c.get()
        val inner = a.webView.view as android.webkit.WebView
        val logo = a.findViewById<LottieAnimationView>(R.id.chat_logo)!!
        println("LOGO ${logo.minFrame} ${logo.maxFrame} ${logo.composition}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println("LOGO ${logo.minFrame} ${logo.maxFrame} ${logo.composition}")
        println("COOKIE " + android.webkit.CookieManager.getInstance().getCookie("https://app.example/"))
        println("UA " + inner.settings.userAgentString + " " + inner.settings.javaScriptEnabled+ inner.settings.domStorageEnabled)
        println("JSI " + shadowOf(inner).getJavascriptInterface("Rhino"))
        println("URL " + a.webView.url)
        println("bottom ${a.bottomContainer.width} x ${a.bottomContainer.height} ${a.bottomContainer.layoutParams.height}")
        println("LOGO2 ${logo.isAnimating} ${logo.frame} ${logo.isShown} ${logo.width}x${logo.height} root ${a.window.decorView.width}x${a.window.decorView.height}")
        val rr = dart.invokeHost("baiying.baichuan.dev/chat", "setBottomHeight", mapOf("height" to 100.0, "topPadding" to 10.0, "isRecording" to false))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("REPLY $rr")
        val va = android.animation.ValueAnimator.ofFloat(0f, 1f).setDuration(100); va.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("VA ${va.animatedValue} ${android.animation.ValueAnimator.getDurationScale()} ${com.airbnb.lottie.L::class.java}")
        println("bottom ${a.bottomContainer.width} x ${a.bottomContainer.height} ${a.bottomContainer.layoutParams.height}")
        shadowOf(inner).performSuccessfulPageLoadClientCallbacks()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val cap = a.findViewById<ImageView>(R.id.capture_image)!!
        println("CAP ${cap.drawable} ${cap.visibility} loading=${a.findViewById<View>(R.id.fl_loading_container)!!.visibility}")
        a.findViewById<View>(R.id.button_drawer)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("CAP ${cap.drawable} ${cap.visibility} drawerOpen frags " + a.supportFragmentManager.fragments)
        val dl = a.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)!!
        val dc = a.findViewById<View>(R.id.fl_drawer_container)!!
        println("DRAWER open=${dl.isDrawerOpen(dc)} visible=${dl.isDrawerVisible(dc)} left=${dc.left} w=${dc.width}")
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("DRAWER open=${dl.isDrawerOpen(dc)} visible=${dl.isDrawerVisible(dc)} left=${dc.left} w=${dc.width}")
        println("after back frags " + a.supportFragmentManager.fragments)
        a.onBackPressed()
        println("moved " + shadowOf(a).isTaskMovedToBack)
        println("RECEIVED " + dart.received)
    }
}
