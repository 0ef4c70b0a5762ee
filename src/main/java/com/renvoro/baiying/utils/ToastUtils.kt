/*
 * Shows a toast message through the Toaster library.
 */
package com.renvoro.baiying.utils

import com.hjq.toast.Toaster

fun showToast(message: String) {
    Toaster.show(message)
}
