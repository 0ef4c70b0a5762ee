package com.renvoro.baiying

/**
 * Method channel names; each string must match the Dart side exactly.
 */
object  ChannelDefines {
    const val CHANNEL_APP = "baiying.baichuan.dev/app"
    const val CHANNEL_CHAT = "baiying.baichuan.dev/chat"
}
