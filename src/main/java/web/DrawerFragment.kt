/*
 * Wraps the library's Flutter-hosting fragment so that each lifecycle callback and each engine
 * attach, detach, show and hide event it overrides is logged under a fixed tag. Behaviour and
 * return values come unchanged from the superclass. Unlike fragments built on BaseFragment, it
 * logs only the callback name and not the class name.
 */
package web

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bridge.LogUtil
import com.idlefish.flutterboost.containers.FlutterBoostFragment

/**
 * 记录各生命周期与引擎回调的日志
 */
class DrawerFragment : FlutterBoostFragment() {

    private val logTag = "jdoe:drawerFragment"

    /**
     * Logs before delegating, so the line marks when the superclass was asked, and returns the
     * superclass's answer as is.
     */
    override fun attachToEngineAutomatically(): Boolean {
        LogUtil.log(logTag, "attachToEngineAutomatically")
        return super.attachToEngineAutomatically()
    }

    override fun detachFromFlutterEngine() {
        super.detachFromFlutterEngine()
        LogUtil.log(logTag, "detachFromFlutterEngine")
    }

    override fun didFragmentHide() {
        super.didFragmentHide()
        LogUtil.log(logTag, "didFragmentHide")
    }

    /**
     * The callback is passed straight to the superclass and is not run or wrapped here.
     */
    override fun didFragmentShow(callback: Runnable?) {
        super.didFragmentShow(callback)
        LogUtil.log(logTag, "didFragmentShow")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.log(logTag, "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.log(logTag, "onCreate")
    }

    /**
     * Logs before the view is built, the reverse of most other overrides, so this line comes
     * before any work the superclass does.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil.log(logTag, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(logTag, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.log(logTag, "onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.log(logTag, "onDetach")
    }

    /**
     * Only the event is logged; the hidden flag itself is not recorded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.log(logTag, "onHiddenChanged")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.log(logTag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log(logTag, "onResume")
    }

    override fun onStart() {
        super.onStart()
        LogUtil.log(logTag, "onStart")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.log(logTag, "onStop")
    }

}
