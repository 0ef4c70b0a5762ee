package app.bridge

import com.hjq.toast.Toaster

fun show(message: String) {
    Toaster.show(message)
}
