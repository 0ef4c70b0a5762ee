/*
 * Picks the API base URL from the current environment. Test, pre-release and production each map
 * to a fixed host, and the custom environment reads a host saved in PrefsStore.
 */
package com.renvoro.baiying

import app.bridge.PrefsStore
import common.Environment
import common.EnvironmentConfig

class ApiHostConfig {
    companion object {
        fun getBaseUrl(): String {
            return when (EnvironmentConfig.current()) {
                Environment.TEST -> "https://app-test.example/"
                Environment.PRE_RELEASE -> "https://app-preview.example/"
                Environment.PRODUCTION -> "https://app.example/"
                Environment.Custom -> {
                    val customUrl = PrefsStore.getCustomHost();
                    // A custom environment with no saved host throws here instead of returning an
                    // empty base URL.
                    if (customUrl.isEmpty()) {
                        throw IllegalStateException("Custom host is empty");
                    } else {
                        customUrl
                    }
                }
            }
        }
    }
}
