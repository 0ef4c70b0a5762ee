/*
 * A no-argument factory that builds a new ChatUploadFragment on each call.
 */
package com.renvoro.baiying

import app.chat.file.ChatUploadFragment

object ChatUploadFragmentFactory : Function0<ChatUploadFragment> {
    override fun invoke(): ChatUploadFragment = ChatUploadFragment()
}
