/*
 * An activity that closes itself straight after creation: onCreate posts finish to the main
 * looper, so finish runs after onCreate returns rather than during it.
 */
package com.renvoro.baiying.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class EmptyActivity: BCBaseActivity() {
	fun finishLater() {
		Handler(Looper.getMainLooper()).post {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		finishLater()
	}

	companion object {
		fun launch(context: Context) {
			val intent = Intent(context, EmptyActivity::class.java)
			context.startActivity(intent)
		}
	}
}
