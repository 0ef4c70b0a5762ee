/*
 * A BaseWebActivity whose isPortrait returns true; BaseWebActivity.launch uses it by default.
 */
package com.renvoro.baiying.activity

open class PortraitWebActivity: BaseWebActivity() {
	override fun isPortrait(): Boolean {
		return true
	}
}
