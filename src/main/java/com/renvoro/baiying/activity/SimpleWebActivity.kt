/*
 * A portrait web page with a toolbar that holds a back button and a title. readIntentExtras reads
 * the title along with url and data. BaseWebActivity.onCreate reads the extras before it calls
 * createToolbarView, so title is set by the time the toolbar uses it.
 */
package com.renvoro.baiying.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import app.view.binding.SimpleToolbarBinding

class SimpleWebActivity: PortraitWebActivity() {
	private lateinit var title: String

	override fun createToolbarView(): View {
		val binding = SimpleToolbarBinding.inflate(layoutInflater)
		binding.back.setOnClickListener {
			finish()
		}
		binding.title.text = title
		return binding.root
	}

	override fun readIntentExtras() {
		super.readIntentExtras()
		title = intent.getStringExtra("title") ?: ""
	}

	override fun isPortrait(): Boolean {
		return true
	}


	companion object {
		/**
		 * No data extra is sent, so data becomes an empty string in readIntentExtras.
		 */
		fun launch(activity: Activity, url: String, title: String) {
			val intent = Intent(activity, SimpleWebActivity::class.java)
			intent.putExtra("url", url)
			intent.putExtra("title", title)
			activity.startActivity(intent)
		}
	}
}
