/*
 * A FlutterBoost activity that registers itself with ActivityStack from onCreate until onDestroy,
 * reads its page name from the intent and logs each lifecycle step with that name.
 * ActivityStack.finishOthers is called in two cases: one main-loop turn after creation when the
 * finish_others extra is true, and in onResume whenever refreshPending is set. The status bar
 * color is applied after onCreate returns.
 */
package com.renvoro.baiying.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import app.bridge.ActivityStack
import app.bridge.LogUtil
import app.bridge.StatusBarHelper

open class BCFlutterBoostActivity: FlutterBoostActivity() {
  private val logTag = "bc_activity"

  var pageName: String? = null
  /**
   * When true, each onResume calls ActivityStack.finishOthers before super.onResume; this class
   * never clears it, so the call repeats on every resume until a caller sets it false.
   */
  var refreshPending: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    ActivityStack.push(this)

    pageName = intent.getStringExtra("page_name")

    if (intent.getBooleanExtra("finish_others", false)) {
      // Placing the call to next loop.
      Handler(Looper.getMainLooper()).post {
        ActivityStack.finishOthers(this)
      }
    }


      LogUtil.log(logTag, "onCreate, name = ${javaClass.simpleName}, pageName = ${pageName}")


    // Posted rather than run inline, so the color is applied only after onCreate has returned.
    Handler(Looper.getMainLooper()).post {
      StatusBarHelper.applyStatusBarColor(this)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    LogUtil.log(logTag, "onDestroy, name = ${javaClass.simpleName}, pageName = ${pageName}")

    ActivityStack.remove(this)
  }

  override fun onPause() {
    super.onPause()
    LogUtil.log(logTag, "onPause, name = ${javaClass.simpleName}, pageName = ${pageName}")
  }

  override fun onResume() {

    if (refreshPending) {
      ActivityStack.finishOthers(this)
    }

    super.onResume()
    LogUtil.log(logTag, "onResume, name = ${javaClass.simpleName}, pageName = ${pageName}")
  }

  override fun onStart() {
    super.onStart()
    LogUtil.log(logTag, "onStart, name = ${javaClass.simpleName}, pageName = ${pageName}")
  }

  override fun onStop() {
    super.onStop()
    LogUtil.log(logTag, "onStop, name = ${javaClass.simpleName}, pageName = ${pageName}")
  }

}
