// Stand-in for Toaster's CustomToastStyle (com.hjq.toast, not served): a toast look given by a layout.
package com.hjq.toast.style

import android.content.Context
import android.view.LayoutInflater
import android.view.View

class CustomToastStyle(private val layoutId: Int) {
    fun createView(context: Context): View = LayoutInflater.from(context).inflate(layoutId, null)
}
