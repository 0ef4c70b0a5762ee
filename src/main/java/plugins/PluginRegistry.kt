/*
 * Exposes one Dart-callable method over a BasicMessageChannel using the standard codec. setUp
 * installs a handler that replies with the plugin names, or removes the handler when given null.
 * ChannelPlugin answers with the simple class names of PluginManager's hooks.
 */
package plugins

import common.wrapError
import extension.PluginManager
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Pigeon-style host API: Dart asks which native plugins (PluginManager's home page hooks) are
 * installed.
 */
interface PluginRegistry {
    fun registeredPlugins(): List<String>

    companion object {
        fun setUp(binaryMessenger: BinaryMessenger, api: PluginRegistry?) {
            val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.flutter_module.PluginRegistry.registeredPlugins", StandardMessageCodec())
            if (api != null) {
                // A success reply is a one-element list holding the names. An exception is turned
                // into wrapError's error list instead, so each message still gets a reply.
                channel.setMessageHandler { _, reply ->
                    reply.reply(try { listOf(api.registeredPlugins()) } catch (exception: Throwable) { exception.wrapError() })
                }
            } else {
                channel.setMessageHandler(null)
            }
        }
    }
}

class ChannelPlugin : PluginRegistry {
    override fun registeredPlugins(): List<String> = PluginManager.entries().map { it.javaClass.simpleName }
}
