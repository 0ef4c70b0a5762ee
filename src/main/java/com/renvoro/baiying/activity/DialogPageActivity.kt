package com.renvoro.baiying.activity

import android.os.Bundle
import com.renvoro.baiying.R
import mb.c_2

class DialogPageActivity : BCFlutterBoostActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// No animation on entry or on finish, so the page shows over its caller with no
		// transition.
		overridePendingTransition(R.anim.no_animation,R.anim.no_animation)
	}

	override fun finish() {
		super.finish()
		overridePendingTransition(R.anim.no_animation,R.anim.no_animation)
	}

	/**
	 * Fails fast with AssertionError unless the inherited value is c_2.transparent.
	 */
	override fun J(): c_2 {
		val parent = super.J()
		if (parent == c_2.transparent) {
			return parent
		} else {
			throw AssertionError("You *MUST* set FlutterActivity#backgroundMode correctly.")
		}
	}
}
