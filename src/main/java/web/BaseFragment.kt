/*
 * Gives fragments a base that writes a log line under one shared tag for each lifecycle callback
 * it overrides. Each line names the concrete subclass, so entries from different screens can be
 * told apart.
 */
package web

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.bridge.LogUtil

open class BaseFragment : Fragment() {
    val logTag = "bc_fragment"

    /**
     * Each override calls super first and logs afterwards, so a line appears only after the
     * framework step has returned without throwing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.log(logTag, "onCreate, name = ${javaClass.simpleName}")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(logTag, "onDestroy, name = ${javaClass.simpleName}")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.log(logTag, "onPause, name = ${javaClass.simpleName}")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log(logTag, "onResume, name = ${javaClass.simpleName}")
    }

    override fun onStart() {
        super.onStart()
        LogUtil.log(logTag, "onStart, name = ${javaClass.simpleName}")
    }

    override fun onStop() {
        super.onStop()
        LogUtil.log(logTag, "onStop, name = ${javaClass.simpleName}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.log(logTag, "onViewCreated, name = ${javaClass.simpleName}")
    }
}
