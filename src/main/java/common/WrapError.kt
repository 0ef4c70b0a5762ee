package common

import com.renvoro.baiying.common.appinfo.wrapError as wrapErrorList

/** Extension form of common.appinfo's wrapError (Pigeon error reply list). */
fun Throwable.wrapError(): List<Any?> = wrapErrorList(this)
