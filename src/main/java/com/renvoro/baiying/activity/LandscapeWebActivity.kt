/*
 * Adds nothing to BaseWebActivity, so isPortrait stays false; BaseWebActivity.launch picks it when
 * portrait is false.
 */
package com.renvoro.baiying.activity

class LandscapeWebActivity: BaseWebActivity()
