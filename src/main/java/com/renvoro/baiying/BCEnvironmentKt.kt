/*
 * Fixes the top-level currentEnvironment value at PRODUCTION; Java reaches it through the
 * BCEnvironmentKt class.
 */
@file:JvmName("BCEnvironmentKt")

package com.renvoro.baiying

val currentEnvironment = BCEnvironment.PRODUCTION
