package common

import app.bridge.PrefsStore

enum class Environment { TEST, PRE_RELEASE, PRODUCTION, Custom }

/**
 * The environment the Flutter side chose, stored unsuffixed as "flutter.environment"; read with
 * the unsuffixed getter only, as PrefsStore.suffixedKey depends on it. Names match ignoring case
 * and "_" ("preRelease" is PRE_RELEASE); nothing stored means PRODUCTION, as in BCEnvironmentKt.
 */
object EnvironmentConfig {
    fun current(): Environment {
        val stored = PrefsStore.getEnvironment().replace("_", "")
        return Environment.values().firstOrNull { it.name.replace("_", "").equals(stored, ignoreCase = true) }
            ?: Environment.PRODUCTION
    }
}
