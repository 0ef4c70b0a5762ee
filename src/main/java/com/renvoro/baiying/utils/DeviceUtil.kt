/*
 * Checks whether the device maker is HUAWEI, ignoring letter case.
 */
package com.renvoro.baiying.utils

import app.bridge.DeviceInfo

object DeviceUtil {
    fun isHuawei(): Boolean = DeviceInfo.manufacturer.equals("HUAWEI", ignoreCase = true)
}
