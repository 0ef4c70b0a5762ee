/*
 * Wraps a one-argument function as a LiveData Observer that passes each changed value to it.
 * Equality and hash code both come from the wrapped function. Two wrappers around the same
 * function therefore compare equal, so one can stand in for the other when an observer is removed.
 */
package com.renvoro.baiying

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: Function1<Any?, Any>) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
