/*
 * A no-argument factory that builds a new ChatFragment on each call.
 */
package com.renvoro.baiying

import app.chat.file.ChatFragment

object ChatFragmentFactory : Function0<ChatFragment> {
    override fun invoke() = ChatFragment()
}
