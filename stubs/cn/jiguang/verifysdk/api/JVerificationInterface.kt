// Stand-in for JVerification's JVerificationInterface (not served): one-tap sign-in through the
// operator gateway played by OperatorGateway. Answers arrive on the main thread; it needs init, a
// ready SIM and a cellular network, and keeps a pre-login cache until it expires or is cleared.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.Log
import org.json.JSONObject
import java.util.UUID

object JVerificationInterface {
    private const val INIT_SUCCESS = 8000
    private const val LOGIN_SUCCESS = 6000
    private const val LOGIN_FAILED = 6001
    private const val PRE_LOGIN_SUCCESS = 7000
    private const val PRE_LOGIN_FAILED = 7001
    private const val ENVIRONMENT_UNSUPPORTED = 2016

    private val main = Handler(Looper.getMainLooper())
    @Volatile private var initSuccess = false
    @Volatile private var debug = false
    @Volatile private var preLoginExpiry = 0L

    @JvmStatic
    fun init(context: Context, callback: RequestCallback<String>) {
        main.post {
            initSuccess = true
            callback.onResult(INIT_SUCCESS, "init success".also { log(INIT_SUCCESS, it) })
        }
    }

    @JvmStatic
    fun setDebugMode(enable: Boolean) { debug = enable }

    @JvmStatic
    fun isInitSuccess(): Boolean = initSuccess

    @JvmStatic
    fun checkVerifyEnable(context: Context): Boolean {
        val sim = context.getSystemService(TelephonyManager::class.java)?.simState
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        return sim == TelephonyManager.SIM_STATE_READY &&
            network?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
    }

    @JvmStatic
    fun isValidePreloginCache(context: Context): Boolean = SystemClock.elapsedRealtime() < preLoginExpiry

    @JvmStatic
    fun clearPreLoginCache() { preLoginExpiry = 0L }

    @JvmStatic
    fun preLogin(context: Context, timeout: Int, listener: PreLoginListener) =
        ask(context, timeout, PRE_LOGIN_FAILED, { code, message -> listener.onResult(code, message, "", "", JSONObject()) }) {
            preLoginExpiry = SystemClock.elapsedRealtime() + OperatorGateway.cacheMillis
            log(PRE_LOGIN_SUCCESS, it)
            listener.onResult(PRE_LOGIN_SUCCESS, "pre login success", it, OperatorGateway.securityNum, JSONObject())
        }

    @JvmStatic
    fun loginAuth(context: Context, timeout: Int, listener: VerifyListener) =
        ask(context, timeout, LOGIN_FAILED, { code, message -> listener.onResult(code, message, "", JSONObject()) }) {
            // The login token is for one use, and the pre-login it came from is used up.
            preLoginExpiry = 0L
            log(LOGIN_SUCCESS, it)
            listener.onResult(LOGIN_SUCCESS, UUID.randomUUID().toString(), it, JSONObject())
        }

    /**
     * Asks the operator gateway (after its latency, at most [timeout] ms); [succeed] gets the operator.
     * The SDK's timer hands its answer over to the main thread, behind what is already due there.
     */
    private fun ask(context: Context, timeout: Int, failed: Int, fail: (Int, String) -> Unit, succeed: (String) -> Unit) {
        val refusal = when {
            !initSuccess -> failed to "not initialized"
            !checkVerifyEnable(context) -> ENVIRONMENT_UNSUPPORTED to "network environment not supported"
            else -> null
        }
        val operator = OperatorGateway.operator
        val latency = OperatorGateway.latencyMillis
        main.postDelayed({
            val failure = when {
                refusal != null -> refusal
                latency > timeout -> failed to "timeout"
                operator == null -> failed to "operator gateway refused"
                else -> null
            }
            main.post { if (failure == null) succeed(operator!!) else { log(failure.first, failure.second); fail(failure.first, failure.second) } }
        }, if (refusal != null) 0L else minOf(latency, timeout.toLong()))
    }

    internal fun forget() { initSuccess = false; preLoginExpiry = 0L }

    private fun log(code: Int, message: String) {
        if (debug) Log.d("JVerification", "code = $code, $message")
    }
}
