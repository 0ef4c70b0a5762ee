/*
 * Opens the demo screen and checks each radius view: its background must be a GradientDrawable in
 * the brand colour, with a corner radius equal to the dimen of the same name. The ids and dimens
 * named radius_x must therefore stay paired.
 */
package com.renvoro.baiying.activity

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.renvoro.baiying.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UIDemoActivityTest {
    @Test
    fun eachRadiusViewGetsItsRoundedBrandBackground() {
        val demo = Robolectric.buildActivity(UIDemoActivity::class.java).setup().get()
        val res = demo.resources
        for (name in listOf("none", "small", "middle", "border", "bigger", "large", "max", "circular").map { "radius_$it" }) {
            // Looked up by name at runtime, so a missing id fails here on the null assertion
            // instead of at compile time.
            val background = demo.findViewById<View>(res.getIdentifier(name, "id", demo.packageName))!!.background as GradientDrawable
            assertEquals(res.getColor(R.color.brand_main, null), background.color!!.defaultColor)
            assertEquals(res.getDimension(res.getIdentifier(name, "dimen", demo.packageName)), background.cornerRadius)
        }
    }
}
