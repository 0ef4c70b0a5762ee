/*
 * Sends the loading flag to the main activity as "showLoading", including when it is null.
 */
package com.renvoro.baiying

object LoadingHandler : (Boolean?) -> Unit {
    override fun invoke(show: Boolean?) {
        MainActivity.getInstance().send("showLoading", show)
    }
}
