/*
 * Fragment that shows Flutter content through FlutterBoost and adds only debug logging to its
 * lifecycle and visibility callbacks. Each override calls the base class and logs, and none of
 * them changes the base result. Unlike BottomFragment, it keeps the inherited engine-attach
 * choice, schedules no delayed activity binding and has no show or hide listener.
 */
package com.renvoro.baiying.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.log.Logger.d as devlog
import com.idlefish.flutterboost.containers.FlutterBoostFragment

class DrawerFragment : FlutterBoostFragment() {
    private val tag = "jdoe:drawerFragment"

    override fun attachToEngineAutomatically(): Boolean {
        devlog(tag, "attachToEngineAutomatically")
        // Returns the base class's choice unchanged; the log only records that the question was
        // asked.
        return super.attachToEngineAutomatically()
    }

    override fun detachFromFlutterEngine() {
        super.detachFromFlutterEngine()
        devlog(tag, "detachFromFlutterEngine")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devlog(tag, "onCreate")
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
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        devlog(tag, "onCreateView")
        // The view comes entirely from the base class; this override only adds a log entry.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        devlog(tag, "onHiddenChanged")
    }

    override fun onResume() {
        super.onResume()
        devlog(tag, "onResume")
    }

    override fun onPause() {
        super.onPause()
        devlog(tag, "onPause")
    }

    override fun onStop() {
        super.onStop()
        devlog(tag, "onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        devlog(tag, "onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        devlog(tag, "onDetach")
    }

    /**
     * onComplete goes straight to the base class, which decides when it runs.
     */
    override fun didFragmentShow(onComplete: Runnable?) {
        super.didFragmentShow(onComplete)
        devlog(tag, "didFragmentShow")
    }

    override fun didFragmentHide() {
        super.didFragmentHide()
        devlog(tag, "didFragmentHide")
    }

}
