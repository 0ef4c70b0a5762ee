/*
 * Gson model for one flag, read from the JSON key show_ai_risk_dialog.
 */
package com.renvoro.baiying.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FeatureFlag(
    @SerializedName("show_ai_risk_dialog")
    val showAIRiskDialog: Boolean
)
