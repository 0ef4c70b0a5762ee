/*
 * Shows each radius dimension as a rounded rectangle in the brand color. onCreate loads
 * ui_demo_activity and pairs each radius dimen with the view of the same name.
 */
package com.renvoro.baiying.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import com.renvoro.baiying.R
import androidx.appcompat.app.AppCompatActivity

class UIDemoActivity: AppCompatActivity() {
	/**
	 * Builds a new drawable on each call, so the views share no drawable state. getDimension
	 * returns pixels scaled from the resource, so 8dp on a 2x screen gives 16f.
	 */
	fun setRoundedBackground(radiusId: Int, viewId: Int) {
		val drawable = GradientDrawable()
		drawable.shape = GradientDrawable.RECTANGLE
		val color = resources.getColor(R.color.brand_main, null)
		drawable.setColor(color)
		val radius = resources.getDimension(radiusId)
		drawable.cornerRadius = radius
		// !! throws NullPointerException if viewId is not in the current layout, so setContentView
		// must run before this method.
		findViewById<View>(viewId)!!.background = drawable
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.ui_demo_activity)

		setRoundedBackground(R.dimen.radius_none, R.id.radius_none)
		setRoundedBackground(R.dimen.radius_small, R.id.radius_small)
		setRoundedBackground(R.dimen.radius_middle, R.id.radius_middle)
		setRoundedBackground(R.dimen.radius_border, R.id.radius_border)
		setRoundedBackground(R.dimen.radius_bigger, R.id.radius_bigger)
		setRoundedBackground(R.dimen.radius_large, R.id.radius_large)
		setRoundedBackground(R.dimen.radius_max, R.id.radius_max)
		setRoundedBackground(R.dimen.radius_circular, R.id.radius_circular)
	}
}
