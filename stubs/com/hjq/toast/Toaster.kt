// Stand-in for Toaster (com.hjq.toast, not served by Maven Central): shows the text in an
// android.widget.Toast on the main thread, inside the style's layout (its @android:id/message view).
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import com.hjq.toast.style.CustomToastStyle

object Toaster {
    private lateinit var application: Application
    private var style: CustomToastStyle? = null

    @JvmStatic
    fun init(application: Application, style: CustomToastStyle) {
        this.application = application
        this.style = style
    }

    @JvmStatic
    fun show(text: CharSequence) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(text) }
            return
        }
        val duration = if (text.length > 20) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        val view = style?.createView(application)
        val message = view?.findViewById<TextView>(android.R.id.message)
        val toast = if (message == null) {
            Toast.makeText(application, text, duration)
        } else {
            message.text = text
            Toast(application).also { it.view = view; it.duration = duration }
        }
        toast.show()
    }
}
