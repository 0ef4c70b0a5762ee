/*
 * Answers every app-info request with a fixed version string.
 */
package com.renvoro.baiying.common.appinfo

class BCAppInfoImpl : BCAppInfoApi {
    override fun getBCAppInfo(): BCAppInfo {
        return BCAppInfo(
            appVersion = "1.0.0(1)"
        )
    }
}
