package com.renvoro.baiying.splash

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import app.bridge.ActivityStack
import app.bridge.PrefsStore
import app.view.binding.WelcomeActivityBinding
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.renvoro.baiying.MainActivity
import com.renvoro.baiying.R
import com.renvoro.baiying.activity.BCBaseActivity

/**
 * First launch: the Dart first-launch page (privacy consent, using the app channel's privacy answers) runs in
 * web_container over the splash image; when the Dart end stores flutter.firstLaunch = false, the home page opens.
 */
class SplashActivity : BCBaseActivity() {
    // Kept in a field: SharedPreferences holds its listeners only weakly.
    private val firstLaunchListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        if (!PrefsStore.getBoolean("flutter.firstLaunch", true)) {
            MainActivity.launch(this, null, false)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.push(this)
        setContentView(WelcomeActivityBinding.inflate(layoutInflater).root)
        val page = FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment::class.java)
            .url("welcome").build<FlutterBoostFragment>()
        supportFragmentManager.beginTransaction().add(R.id.web_container, page).commit()
        getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(firstLaunchListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.remove(this)
        getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(firstLaunchListener)
    }

    companion object {
        fun launch(activity: Activity) = activity.startActivity(Intent(activity, SplashActivity::class.java))
    }
}
