/*
 * Holds the app version and converts it to and from a positional list for the codec.
 */
package com.renvoro.baiying.common.appinfo

data class BCAppInfo (
  val appVersion: String

) {
  companion object {
    fun fromList(list: List<Any?>): BCAppInfo {
      val appVersion = list[0] as String
      return BCAppInfo(appVersion)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      appVersion,
    )
  }
}
