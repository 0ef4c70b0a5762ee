/*
 * Hosts a WebFragment in a web container, with an optional toolbar that subclasses supply.
 * onCreate reads url and data from the intent before attaching the fragment, which is built from
 * those lateinit fields, so readIntentExtras must run first. The application's networkLiveData
 * drives the error view: true reloads the page and false shows the error. WebViewCallbacks hides
 * the loading view when a page finishes or the main frame fails. The loadFailed flag is reset on
 * each page start and decides whether onPageFinished clears the error view.
 */
package com.renvoro.baiying.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.bridge.CrashLogger
import app.bridge.LogUtil
import app.view.binding.WebActivityBinding
import com.renvoro.baiying.BCApplication
import com.renvoro.baiying.R
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import web.WebFragment

open class BaseWebActivity: BCBaseActivity() {
	lateinit var url: String
	lateinit var data: String
	private var loadFailed: Boolean = false
	var webFragment: WebFragment? = null

	lateinit var webContainer: FrameLayout
	lateinit var toolbarContainer: FrameLayout
	lateinit var binding: WebActivityBinding

	/**
	 * The base value is false; PortraitWebActivity overrides it to true, while
	 * LandscapeWebActivity keeps this value.
	 */
	override fun isPortrait(): Boolean {
		return false
	}

	/**
	 * Hook for subclasses: a non-null view is added to toolbarContainer and the container is made
	 * visible, while null leaves the container as the layout declares it.
	 */
	open fun createToolbarView(): View? {
		return null
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		readIntentExtras()

		binding = WebActivityBinding.inflate(layoutInflater)
		setContentView(binding.root)

		webContainer = binding.webContainer
		toolbarContainer = binding.toolBarContainer

		val toolbar = createToolbarView()
		if (toolbar != null) {
			toolbarContainer.visibility = View.VISIBLE
			toolbarContainer.addView(toolbar)
		}


		attachWebFragment()

		observeState()
	}

	open fun readIntentExtras() {
		// A missing extra becomes an empty string, so both lateinit fields are assigned before
		// attachWebFragment reads them.
		url = intent.getStringExtra("url") ?: ""
		data = intent.getStringExtra("data") ?: ""
	}

	private fun attachWebFragment() {
		val fragment = WebFragment.create(url, data, WebViewCallbacks())
		webFragment = fragment
		// Show the web fragment in the web container.
		val transaction = supportFragmentManager.beginTransaction()
		// Replace rather than add, so any fragment already in web_container is swapped out; the
		// commit is asynchronous, so the fragment is not attached yet when this method returns.
		transaction.replace(R.id.web_container, fragment)
		transaction.commit()

	}

	private fun observeState() {
		(application as BCApplication).networkLiveData.observe(this) {
			if (it) {
				refreshWebFragment()
			} else {

				setNetworkErrorVisible(true)
			}
		}
	}

	private fun refreshWebFragment() {
		// Does nothing if the fragment has not been created.
		webFragment?.reloadWebView()

	}

	companion object {
		fun launch(activity: Activity, url: String, data: String, portrait: Boolean = true) {
			// portrait defaults to true, so callers that leave it out get PortraitWebActivity.
			val targetActivity = if (portrait) PortraitWebActivity::class.java else LandscapeWebActivity::class.java
			val intent = Intent(activity, targetActivity)
			intent.putExtra("url", url)
			intent.putExtra("data",data)
			activity.startActivity(intent)
		}
	}

	private fun setNetworkErrorVisible(visible: Boolean) {
		binding.networkError.root.visibility = if (visible) View.VISIBLE else View.GONE
	}

	private fun hideLoading() {
		// The animation is cancelled only while it runs, but the loading container is hidden
		// either way.
		if (binding.lottieLoading.isAnimating) {
			binding.lottieLoading.cancelAnimation()
		}
		binding.flLoadingContainer.visibility = View.GONE
	}

	private inner class WebViewCallbacks : WebViewClient() {
		override fun onPageFinished(webView: WebView?, url: String?) {
			LogUtil.log("bc_webview","onPageFinished: ${url}")
			super.onPageFinished(webView, url)

			hideLoading()
			// Keep the error view when the main frame failed to load
			if (!loadFailed) {
				setNetworkErrorVisible(false)
			}
		}

		override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
			LogUtil.log("bc_webview","onPageStarted: ${url}")
			super.onPageStarted(webView, url, bitmap)

			// 每次开始新的页面加载时尝试重置这个值, 以决定是否显示错误页面
			loadFailed = false
		}

		override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
			LogUtil.log("bc_webview","onReceivedError: code=${error.errorCode}, desc=${error.description}, url: ${request.url}")

			if (request.isForMainFrame) {
				// 只处理主频请求失败（当前当前页面请求出错）
				loadFailed = true
				hideLoading()
				setNetworkErrorVisible(true)
			}

			// Every error, whether it hits the main frame or a subresource, is sent to
			// CrashLogger; only main-frame errors change the UI.
			CrashLogger.logCustom(Exception("bc_webview:onReceivedError: code = ${error.errorCode}, desc = ${error.description}. url = ${request.url}"), "WebView");

			super.onReceivedError(view, request, error)
		}

		/**
		 * HTTP status errors are logged and reported but never set loadFailed or show the error
		 * view, so a page that returns, for example, 404 still clears the error view in
		 * onPageFinished.
		 */
		override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
			LogUtil.log("bc_webview","onReceivedHttpError: code=${errorResponse.statusCode}, desc=${errorResponse.reasonPhrase}")

			CrashLogger.logCustom(Exception("bc_webview:onReceivedHttpError: code=${errorResponse.statusCode}, desc=${errorResponse.reasonPhrase}. url = ${request.url}"), "WebView");



			super.onReceivedHttpError(view, request, errorResponse)
		}

		override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
			// Let the WebView load every URL itself
			LogUtil.log("bc_webview","shouldOverrideUrlLoading: ${request?.url}")
			return false
		}

	}
}
