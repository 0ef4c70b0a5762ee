/*
 * Fragment that shows Flutter content through FlutterBoost, logs each lifecycle step, and reports
 * show and hide events to an optional listener. On attach it schedules work on the main thread for
 * one second later: binding the shared engine's activity control surface to its host activity and
 * lifecycle. onDetach cancels that task if it has not run yet. It always opts into automatic
 * engine attachment.
 */
package com.renvoro.baiying.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.log.Logger.d as devlog
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostFragment

class BottomFragment : FlutterBoostFragment() {
    interface OnBottomFragmentListener{
        fun onBottomFragmentShow()
        fun onBottomFragmentHide()
    }

    private val tag = "bottomFragment"
    /**
     * Main-looper handler whose only queued work is the delayed engine binding, so clearing all
     * its callbacks in onDetach is enough.
     */
    private val handler = Handler(Looper.getMainLooper())


    /**
     * Holds at most one listener; a later call replaces the earlier one, and with none set, show
     * and hide go unreported.
     */
    private var listener: OnBottomFragmentListener? = null

    fun setOnBottomFragmentListener(listener: OnBottomFragmentListener) {
        this.listener = listener
    }

    override fun attachToEngineAutomatically(): Boolean {
        devlog(tag, "attachToEngineAutomatically")
        return true
    }

    override fun detachFromFlutterEngine() {
        super.detachFromFlutterEngine()
        devlog(tag, "detachFromFlutterEngine，" + this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devlog(tag, "onCreate " + this)
    }

    override fun onStart() {
        super.onStart()
        devlog(tag, "onStart")
    }

    override fun onDestroy() {
        super.onDestroy()
        devlog(tag, "onDestroy")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        devlog(tag, "onAttach")


        //延迟1秒后将引擎附着到当前fragment所在的Activity
        handler.postDelayed({
            // Passes this fragment's lifecycle, so plugins on the shared engine receive this
            // fragment's lifecycle events.
            FlutterBoost
                .instance()
                .engine
                .activityControlSurface
                .attachToActivity(exclusiveAppComponent, lifecycle)
        }, 1000)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        devlog(tag, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        devlog(tag, "onHiddenChanged")
    }

    override fun onResume() {
        super.onResume()
        devlog(tag, "onResume,$this");
    }

    override fun onPause() {
        super.onPause()
        devlog(tag, "onPause");
    }

    override fun onStop() {
        super.onStop()
        devlog(tag, "onStop");
    }

    override fun onDestroyView() {
        super.onDestroyView()
        devlog(tag, "onDestroyView");
    }

    override fun onDetach() {
        // Cancel first, so that a binding still pending after detach never runs against a departed
        // host.
        handler.removeCallbacksAndMessages(null)
        super.onDetach()
        devlog(tag, "onDetach");
    }

    override fun didFragmentShow(onComplete: Runnable?) {
        super.didFragmentShow(onComplete)
        devlog(tag, "didFragmentShow");
        // Runs after the base class has handled the show; it is skipped silently when no listener
        // is set.
        listener?.onBottomFragmentShow()
    }

    override fun didFragmentHide() {
        super.didFragmentHide()
        devlog(tag, "didFragmentHide");
        listener?.onBottomFragmentHide()
    }

}
