// Test hook of the JVerification stand-in: plays the mobile operator's number gateway. Unset, it
// refuses every request, so no sign-in is ever granted on its own.
package cn.jiguang.verifysdk.api

object OperatorGateway {
    /** The SIM's operator ("CM", "CU", "CT") when the gateway answers; null when it refuses. */
    @JvmStatic @Volatile var operator: String? = null

    /** The masked phone number the gateway gives on pre-login, e.g. "138****0000". */
    @JvmStatic @Volatile var securityNum = ""

    /** How long the gateway takes to answer, in milliseconds. */
    @JvmStatic @Volatile var latencyMillis = 0L

    /** How long a pre-login stays valid, in milliseconds. */
    @JvmStatic @Volatile var cacheMillis = 3_600_000L

    /** Back to the unset gateway, and JVerification back to not initialised with no pre-login (for a fresh test). */
    @JvmStatic
    fun reset() {
        operator = null; securityNum = ""; latencyMillis = 0L; cacheMillis = 3_600_000L
        JVerificationInterface.forget()
    }
}
