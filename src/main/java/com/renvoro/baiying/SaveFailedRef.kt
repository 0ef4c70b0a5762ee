/*
 * A callback that tells the given activity a save failed, through onSavaFailed.
 */
package com.renvoro.baiying

class SaveFailedRef(private val activity: MainActivity) : Function0<Unit> {
    override fun invoke() {
        activity.onSavaFailed()
    }
}
