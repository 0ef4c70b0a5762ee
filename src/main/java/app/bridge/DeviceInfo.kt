/*
 * Gathers device, app and network facts, reading Build fields, secure settings and system services
 * through the application instance from BCApplication. Each read of a property computes its value
 * again, except androidId, which is cached after first use. deviceInfo collects these values into
 * one map with fixed keys for callers that need the whole set at once. vibrate plays a short
 * predefined tick.
 */
package app.bridge

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import com.renvoro.baiying.BCApplication
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections

object DeviceInfo {

    @SuppressLint("WrongConstant")
    fun vibrate() {
        // Uses the application context, so no activity is needed; VibrationEffect.createPredefined
        // requires API 29 or newer.
        val vibrator = BCApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
    }

    val manufacturer: String get() = Build.MANUFACTURER
    /**
     * Read once on first access and then kept for the life of the process, so the application
     * instance must be available by that first read.
     */
    val androidId: String by lazy {
        Settings.Secure.getString(BCApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Always the same value as androidId.
     */
    val deviceId: String
        get() = androidId

    val appVersion: String
        get() = "1.0.11"


    val ipAddress: String
        get() {
            val context = BCApplication.getInstance()
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

            // A null capabilities object, as when there is no active network, goes to the
            // interface scan rather than the Wi-Fi branch.
            if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                val wifiManager =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo: WifiInfo = wifiManager.connectionInfo
                val ipAddress = wifiInfo.ipAddress
                // WifiInfo.ipAddress holds the first octet in the lowest byte, so 0x0101A8C0
                // prints as 192.168.1.1.
                return String.format(
                    "%d.%d.%d.%d",
                    ipAddress and 0xff,
                    ipAddress shr 8 and 0xff,
                    ipAddress shr 16 and 0xff,
                    ipAddress shr 24 and 0xff
                )
            } else {
                try {
                    // Returns the first non-loopback address whose text has no colon, that is the
                    // first IPv4 address in interface order, since IPv6 text always contains
                    // colons.
                    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                    for (intf in interfaces) {
                        val addrs = Collections.list(intf.inetAddresses)
                        for (addr in addrs) {
                            if (!addr.isLoopbackAddress) {
                                val sAddr = addr.hostAddress
                                val isIPv4 = !sAddr.contains(":") // 用 ':' 也行
                                if (isIPv4) return sAddr
                            }
                        }
                    }
                } catch (e: SocketException) {
                    // A socket error is only logged, and the getter then falls through to
                    // "unknown".
                    e.printStackTrace()
                }
            }

            return "unknown"
        }

    val networkType: String
        get() {
            val context = BCApplication.getInstance()
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

            var networkType = "unknown"
            capabilities?.let {
                // Checks run in this order and the first match wins, so a network reporting both
                // Wi-Fi and VPN transports reads as "wifi".
                networkType = when {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
                    it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                    it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
                    it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
                    else -> "unknown"
                }
            }
            return networkType
        }

    /**
     * Falls back to "unknown" when the JVM property is unset.
     */
    val userAgent: String
        get() = System.getProperty("http.agent") ?: "unknown"

    /**
     * Heuristic match on build strings; && binds tighter than ||, so the brand test counts only
     * when the device name also starts with "generic".
     */
    val isEmulator: Boolean
        get() = (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)

    val deviceInfo: Map<String, Any> get() {
        // Both getters query the connectivity service on every read, so each is read once here
        // into a local before the map is built.
        val networkType = networkType
        val ipAddress = ipAddress
        // isPhysicalDevice is the inverse of the isEmulator heuristic, and "brand" and
        // "manufacturer" carry the same Build value.
        return mapOf(
            "ua" to userAgent,
            "imei" to "",
            "brand" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "os_name" to "android",
            "os_version" to Build.VERSION.RELEASE,
            "board" to Build.BOARD,
            "bootloader" to Build.BOOTLOADER,
            "device" to Build.DEVICE,
            "fingerprint" to Build.FINGERPRINT,
            "hardware" to Build.HARDWARE,
            "host" to Build.HOST,
            "id" to Build.ID,
            "manufacturer" to Build.MANUFACTURER,
            "product" to Build.PRODUCT,
            "isPhysicalDevice" to !isEmulator,
            "serialNumber" to Build.SERIAL,
            "deviceId" to deviceId,
            "appVersion" to appVersion,
            "push_enabled" to 0,
            "network" to networkType,
            "network_carrier" to "",
            "ip" to ipAddress
        )
    }

}
