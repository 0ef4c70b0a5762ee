package com.renvoro.baiying.activity

/** Container for Flutter pages pushed as not opaque (BCFlutterBoostDelegate starts it in transparent mode). */
class TransparencyPageActivity : BCFlutterBoostActivity()
