/*
 * Gson model for an upload result. Fields keep their snake_case JSON names and stay private,
 * exposed only through dkey and three getters.
 */
package com.renvoro.baiying.model

import androidx.annotation.Keep

@Keep
data class UploadData(
    val dkey: String? = null,
    private val access_url: String? = null,
    private val name: String? = null,
    private val characters: Int = 0,
    private val tokens: Int = 0,
    private val max_tokens: Int = 0,
    private val size: Int = 0,
    private val mime_type: String? = null,
    private val upload_id: String? = null
) {
    /**
     * Returns 0 when the JSON omits max_tokens, as getTokens does for tokens; getAccessUrl returns
     * null when access_url is missing.
     */
    fun getMaxTokens(): Int {
        return max_tokens
    }

    fun getTokens(): Int {
        return tokens
    }

    fun getAccessUrl(): String? {
        return access_url
    }
}
