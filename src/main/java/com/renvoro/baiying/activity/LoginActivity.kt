package com.renvoro.baiying.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renvoro.baiying.R
import ia.s_2
import ja.f_2
import mb.x_2
import mb.y_2
import base.BaseActivity

class LoginActivity : BaseActivity() {

	var pageName: String? = null
	var urlParams: HashMap<String, Any>? = null
	/**
	 * The login fragment is added on the first onResume only, not on each later return to the
	 * foreground.
	 */
	var needsFragment = true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		pageName = intent.getStringExtra("page_name")
		// Unchecked cast; null when the extra is absent.
		urlParams = intent.getSerializableExtra("url_param") as HashMap<String, Any>?
		setContentView(R.layout.single_fragment_activity)
	}

	override fun onResume() {
		super.onResume()
		if (needsFragment) {
			needsFragment = false
			showLoginFragment()
		}
	}

	private fun showLoginFragment() {

		// Called once, from onResume()
		val fragment: f_2 = f_2.a_2(f_2::class.java)
			.e(pageName)
			.c(x_2.surface)
			.d(y_2.transparent)
			.f(urlParams)
			.a()

		val manager = H()
		val transaction = manager.j()
		transaction.b(R.id.fragment_container, fragment)
		transaction.g()
	}

	companion object {
		fun launch(activity: Activity, options: s_2) {
			// A HashMap is Serializable and is passed as it is. Any other map from options.a() is
			// first copied into a HashMap so it can go in the intent.
			val urlParams = if (options.a() is HashMap<*, *>) {
				options.a() as HashMap<String, Any>
			} else {
				HashMap(options.a())
			}
			val intent = Intent(activity, LoginActivity::class.java)
			intent.putExtra("page_name", "login")
			intent.putExtra("url_param", urlParams)
			activity.startActivity(intent)
		}
	}
}
