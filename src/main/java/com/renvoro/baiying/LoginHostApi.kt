/*
 * Lets a Flutter module tell the host app about three login events: an interrupted login, a
 * successful login and a logout. setUp registers one BasicMessageChannel per event on the given
 * messenger, and all three share one StandardMessageCodec. Each handler calls the matching method
 * on the api. On success it replies with a one-element list holding null; if the method throws, it
 * replies with the error passed through wrapError. Calling setUp with a null api clears all three
 * handlers.
 */
package com.renvoro.baiying

import common.wrapError
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec

interface LoginHostApi {
    fun notifyLoginInterrupted()

    fun notifyLoginSuccess()

    fun notifyLogout()
    companion object {
        // Built on first use and shared by all three channels.
        val codec: MessageCodec<Any?> by lazy { StandardMessageCodec() }

        // Calling this again replaces the handlers on the same channel names, so calling it with
        // null removes them.
        fun setUp(binaryMessenger: BinaryMessenger, api: LoginHostApi?) {
            val notifyLoginInterruptedChannel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.flutter_module.LoginHostApi.notifyLoginInterrupted",
                    codec,
                )
            if (api != null) {
                // The incoming message is ignored because these calls take no arguments. Any
                // Throwable is caught, not only Exception, so a reply is sent whether the call
                // succeeds or fails.
                notifyLoginInterruptedChannel.setMessageHandler { _, reply ->
                    val wrapped: List<Any?> =
                        try {
                            api.notifyLoginInterrupted()
                            listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            exception.wrapError()
                        }
                    reply.reply(wrapped)
                }
            } else {
                notifyLoginInterruptedChannel.setMessageHandler(null)
            }
            val notifyLoginSuccessChannel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.flutter_module.LoginHostApi.notifyLoginSuccess",
                    codec,
                )
            if (api != null) {
                notifyLoginSuccessChannel.setMessageHandler { _, reply ->
                    val wrapped: List<Any?> =
                        try {
                            api.notifyLoginSuccess()
                            listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            exception.wrapError()
                        }
                    reply.reply(wrapped)
                }
            } else {
                notifyLoginSuccessChannel.setMessageHandler(null)
            }
            val notifyLogoutChannel =
                BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.flutter_module.LoginHostApi.notifyLogout",
                    codec,
                )
            if (api != null) {
                notifyLogoutChannel.setMessageHandler { _, reply ->
                    val wrapped: List<Any?> =
                        try {
                            api.notifyLogout()
                            listOf<Any?>(null)
                        } catch (exception: Throwable) {
                            exception.wrapError()
                        }
                    reply.reply(wrapped)
                }
            } else {
                notifyLogoutChannel.setMessageHandler(null)
            }
        }
    }
}
