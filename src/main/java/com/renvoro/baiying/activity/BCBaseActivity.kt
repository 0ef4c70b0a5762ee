/*
 * Base activity that sets screen orientation from isPortrait(), registers itself with
 * BCActivityManager in onCreate and unregisters in onDestroy. It logs each lifecycle callback with
 * the concrete subclass name.
 */
package com.renvoro.baiying.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renvoro.baiying.utils.BCActivityManager
import app.log.Logger.d as devlog

open class BCBaseActivity: AppCompatActivity() {

    private val tag = "bc_activity"

    /**
     * Subclasses override this to return false for landscape; onCreate reads it once per creation.
     */
    open fun isPortrait(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the two fixed orientations are possible here, portrait or landscape, with no
        // sensor-based rotation.
        requestedOrientation = if (isPortrait()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        BCActivityManager.registerActivity(this)
        devlog(tag, "onCreate, name = ${this::class.java.simpleName}")
    }

    override fun onStart() {
        super.onStart()
        devlog(tag, "onStart, name = ${this::class.java.simpleName}")
    }

    override fun onResume() {
        super.onResume()
        devlog(tag, "onResume, name = ${this::class.java.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        devlog(tag, "onPause, name = ${this::class.java.simpleName}")
    }

    override fun onStop() {
        super.onStop()
        devlog(tag, "onStop, name = ${this::class.java.simpleName}")
    }

    override fun onDestroy() {
        super.onDestroy()
        devlog(tag, "onDestroy, name = ${this::class.java.simpleName}")
        // Pairs with the registerActivity call in onCreate, so every created instance is
        // unregistered exactly once.
        BCActivityManager.unregisterActivity(this)
    }
}
