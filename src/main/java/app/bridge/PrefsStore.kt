/*
 * Wraps the "FlutterSharedPreferences" file. The typed getters and setters add an environment
 * suffix to each key, and every write commits synchronously and then signals the Flutter side
 * through FlutterBoost's engine. init must run first, because otherwise the lateinit field is
 * unset and any access throws.
 */
package app.bridge

import android.content.Context
import android.content.SharedPreferences
import com.renvoro.baiying.model.BCUser
import common.Environment
import common.EnvironmentConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 根据环境 + 登录状态管理SharedPreferences
 */
object PrefsStore {
    private lateinit var sharedPreferences: SharedPreferences

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }

    /**
     * These two read fixed 'flutter.'-prefixed keys with no environment suffix and return "" when
     * a key is absent.
     */
    fun getCustomHost(): String = sharedPreferences.getString("flutter.customBCHost", "") ?: ""
    fun getEnvironment(): String = sharedPreferences.getString("flutter.environment", "") ?: ""
    fun getString(key: String, defaultValue: String = ""): String {
        return sharedPreferences.getString(suffixedKey(key), defaultValue) ?: defaultValue
    }

    fun getLong(key: String, default: Long = 0): Long {
        return sharedPreferences.getLong(suffixedKey(key), default)
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return sharedPreferences.getBoolean(suffixedKey(key), default)
    }

    fun putString(key: String, value: String) {
        // commit() writes synchronously, so the value is stored before the change signal is sent.
        sharedPreferences.edit().putString(suffixedKey(key), value).commit()
        notifySharedPreChanged()
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(suffixedKey(key)).commit()
        notifySharedPreChanged()
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(suffixedKey(key), value).commit()
        notifySharedPreChanged()
    }

    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(suffixedKey(key), value).commit()
        notifySharedPreChanged()
    }

    fun notifySharedPreChanged() {
        // 让Dart监听器执行一次
        CoroutineScope(Dispatchers.Main).launch {
            NativeConfigApi(
                com.idlefish.flutterboost.FlutterBoost.instance().engine.dartExecutor,
            ).notifyConfigChanged { _ ->
                // nothing
            }
        }
    }

    /**
     * In TEST, 'token' becomes 'token.test', while under PRODUCTION it is 'token.prod', so each
     * environment keeps separate values.
     */
    fun suffixedKey(key: String): String = key + when (EnvironmentConfig.current()) {
        Environment.TEST -> ".test"
        Environment.PRE_RELEASE -> ".pre"
        Environment.PRODUCTION -> ".prod"
        Environment.Custom -> ".custom"
    }

    /**
     * Returns null when there is no token. Otherwise 'draft' becomes 'draft.<uuid>'.
     */
    fun userKey(key: String): String? = if (!BCUser.hasToken()) null else "$key.${BCUser.uuid}"
}
