package app.bridge

import com.google.gson.Gson
import com.google.gson.n_2
import com.google.gson.r_2
import fa.a_2
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object BridgeMessageParser {
    fun urlEncode(text: String): String {
        // URLEncoder turns spaces into "+"; this changes them to "%20", e.g. "a b" to "a%20b". A
        // literal "+" is already "%2B".
        return URLEncoder.encode(text, StandardCharsets.UTF_8.toString()).replace("+", "%20")
    }

    /**
     * Returns null after logging a parse error; empty data gives an empty map.
     */
    fun parseBridgeMessage(jsonString: String): Pair<String, Map<String, Any>>? {
        try {
            val json = n_2.c(jsonString).c()
            val action = json.m("action").e()
            val dataJsonString = json.m("data")?.e()
            val data = if (dataJsonString.isNullOrEmpty()) emptyMap() else Gson().j<Map<String, Any>>(
                dataJsonString,
                object : a_2<Map<String, Any>>() {}.d()
            )!!
            return Pair(action, data)
        } catch (e: r_2) {
            e.printStackTrace()
            CrashLogger.logCustom(e)
        }
        return null
    }
}
