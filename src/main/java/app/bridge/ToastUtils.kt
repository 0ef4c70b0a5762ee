/*
 * Shows a message as a toast through the Toaster library.
 */
package app.bridge

import com.hjq.toast.Toaster

object ToastUtils {
    fun show(message: String) {
        Toaster.show(message)
    }
}
