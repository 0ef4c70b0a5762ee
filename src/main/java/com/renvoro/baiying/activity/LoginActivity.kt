/*
 * Shows the Flutter login page inside a FlutterBoostFragment. launch turns the route arguments
 * into a HashMap and sends it with a fixed page name. onCreate reads both back and sets a
 * single-fragment layout, and the first onResume adds a fragment built from those values. The
 * needsFragment flag keeps later resumes from adding a second fragment.
 */
package com.renvoro.baiying.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renvoro.baiying.R
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode

class LoginActivity : BCBaseActivity() {

	var pageName: String? = null
	var urlParams: HashMap<String, Any>? = null
	var needsFragment = true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		pageName = intent.getStringExtra("page_name")
		// The cast is unchecked; a missing extra gives null, which is passed on to the fragment
		// builder unchanged.
		urlParams = intent.getSerializableExtra("url_param") as HashMap<String, Any>?
		setContentView(R.layout.single_fragment_activity)
	}

	override fun onResume() {
		super.onResume()
		// The flag is cleared before the fragment is added, so repeated resumes add it only once;
		// it is an instance field, so a recreated activity starts with it true again.
		if (needsFragment) {
			needsFragment = false
			showLoginFragment()
		}
	}

	private fun showLoginFragment() {

		// Called once, from onResume()
		val fragment: FlutterBoostFragment = FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment::class.java)
			.url(pageName)
			.renderMode(RenderMode.surface)
			.transparencyMode(TransparencyMode.transparent)
			.urlParams(urlParams)
			.build()

		val manager = supportFragmentManager
		val transaction = manager.beginTransaction()
		// Uses add, not replace, in the fragment_container of single_fragment_activity.
		transaction.add(R.id.fragment_container, fragment)
		transaction.commit()
	}

	companion object {
		fun launch(activity: Activity, options: FlutterBoostRouteOptions) {
			// A HashMap is Serializable and is passed as it is. Any other map from options.arguments() is
			// first copied into a HashMap so it can go in the intent.
			val urlParams = if (options.arguments() is HashMap<*, *>) {
				options.arguments() as HashMap<String, Any>
			} else {
				HashMap(options.arguments())
			}
			val intent = Intent(activity, LoginActivity::class.java)
			// The page name is always login, whatever route the options name.
			intent.putExtra("page_name", "login")
			intent.putExtra("url_param", urlParams)
			activity.startActivity(intent)
		}
	}
}
