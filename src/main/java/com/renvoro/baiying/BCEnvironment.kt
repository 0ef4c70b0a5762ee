/*
 * Two-valued enum, TEST or PRODUCTION, naming the environment the app runs in.
 */
package com.renvoro.baiying

enum class BCEnvironment {
    TEST,
    PRODUCTION
}
