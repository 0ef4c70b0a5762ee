/*
 * A FlutterBoost page shown with no enter or exit animation. It requires the transparent
 * background mode and throws during setup for any other mode.
 */
package com.renvoro.baiying.activity

import android.os.Bundle
import com.renvoro.baiying.R
import io.flutter.embedding.android.FlutterActivityLaunchConfigs.BackgroundMode

open class DialogPageActivity : BCFlutterBoostActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Applied after super.onCreate here and after super.finish below, so both the opening and
		// the closing transition use no_animation.
		overridePendingTransition(R.anim.no_animation,R.anim.no_animation)
	}

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.no_animation,R.anim.no_animation)
	}

	/**
	 * Fails fast with AssertionError unless the inherited value is BackgroundMode.transparent.
	 */
	override fun getBackgroundMode(): BackgroundMode {
		val parent = super.getBackgroundMode()
		if (parent == BackgroundMode.transparent) {
			return parent
		} else {
			throw AssertionError("You *MUST* set FlutterActivity#backgroundMode correctly.")
		}
	}
}
