/*
 * Startup stages in order; BCInitializer only advances forward through them.
 */
package com.renvoro.baiying.common.initializer

enum class InitializeState {
    none,
    appCreate,
    mainActivityCreate,
}
