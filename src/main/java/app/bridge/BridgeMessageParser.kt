/*
 * Encodes text for URLs and splits a JSON bridge message into its action and a data map, or null
 * when parsing fails.
 */
package app.bridge

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object BridgeMessageParser {
    fun urlEncode(text: String): String {
        // Form encoding writes spaces as '+' and a real '+' as %2B, so 'a b+c' becomes
        // 'a%20b%2Bc'.
        return URLEncoder.encode(text, StandardCharsets.UTF_8.toString()).replace("+", "%20")
    }

    fun parseBridgeMessage(jsonString: String): Pair<String, Map<String, Any>>? {
        try {
            val json = JsonParser.parseString(jsonString).asJsonObject
            val action = json.get("action").asString
            // 'data' is itself a JSON string and is parsed again; if it is absent or empty the
            // result is an empty map, and Gson returns numbers as Double.
            val dataJsonString = json.get("data")?.asString
            val data = if (dataJsonString.isNullOrEmpty()) emptyMap() else Gson().fromJson<Map<String, Any>>(
                dataJsonString,
                object : TypeToken<Map<String, Any>>() {}.type
            )!!
            return Pair(action, data)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            CrashLogger.logCustom(e)
        }
        return null
    }
}
