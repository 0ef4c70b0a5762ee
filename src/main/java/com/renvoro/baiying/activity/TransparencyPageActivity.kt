package com.renvoro.baiying.activity

/** Container for Flutter pages pushed as not opaque: like DialogPageActivity, no animation and transparent mode only. */
class TransparencyPageActivity : DialogPageActivity()
