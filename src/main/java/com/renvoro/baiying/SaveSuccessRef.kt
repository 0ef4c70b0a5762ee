/*
 * A callback that tells the given activity a save succeeded, through onSavaSuccess.
 */
package com.renvoro.baiying

class SaveSuccessRef(private val activity: MainActivity) : Function0<Unit> {
    override fun invoke() {
        activity.onSavaSuccess()
    }
}
