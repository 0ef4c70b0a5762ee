/*
 * Turns a thrown error into the three-element reply list. A FlutterError supplies its code,
 * message and details; any other throwable supplies its class name, its text, and its cause with
 * the stack trace.
 */
@file:JvmName("BCAppInfoKt")

package com.renvoro.baiying.common.appinfo

import android.util.Log

private fun wrapResult(result: Any?): List<Any?> {
  return listOf(result)
}

internal fun wrapError(exception: Throwable): List<Any?> {
  return if (exception is FlutterError) {
    listOf(
      exception.code,
      exception.message,
      exception.details
    )
  } else {
    listOf(
      exception.javaClass.simpleName,
      exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
  }
}
