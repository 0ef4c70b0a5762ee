/*
 * Reports a "share" event through OneKeyLoginManager each time it is invoked.
 */
package com.renvoro.baiying

import app.bridge.OneKeyLoginManager

class ShareTrackingAction : Function0<Unit> {
    override fun invoke() {
        OneKeyLoginManager.reportEvent("share")
    }
}
