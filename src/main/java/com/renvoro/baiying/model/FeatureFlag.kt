package com.renvoro.baiying.model

import androidx.annotation.Keep
import ca.c_2

@Keep
data class FeatureFlag(
    @c_2("show_ai_risk_dialog")
    val showAIRiskDialog: Boolean
)
