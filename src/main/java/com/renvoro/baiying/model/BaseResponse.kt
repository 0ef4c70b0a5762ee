/*
 * Generic server reply envelope whose payload data may be null; @Keep keeps it from shrinking.
 */
package com.renvoro.baiying.model

import androidx.annotation.Keep

@Keep
data class BaseResponse<T>(
    val success: Boolean,
    private val message: String,
    val code: Int,
    val data: T?,
    val statusCode: Int
)
