/*
 * A FrameLayout that shows one share option as an icon and a title. The binding inflates its
 * layout into this view at construction, and setItem fills it in and attaches the click listener.
 */
package com.renvoro.baiying.dispatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import app.view.binding.ShareChannelEntryBinding

class ShareChannelEntry @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr) {
    /**
     * Attached to this view during construction, so the child views exist before setItem is
     * called.
     */
    val binding: ShareChannelEntryBinding = ShareChannelEntryBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    fun setItem(
        @DrawableRes iconRes: Int, text: String,
        clickListener: View.OnClickListener
    ) {
        binding.shareIcon.setImageResource(iconRes)
        binding.shareTitle.setText(text)
        binding.root.setOnClickListener(clickListener)
    }
}
