/*
 * Maps app features to the Android runtime permissions they need on the running OS level, then
 * checks or requests them. request uses the Activity Result API and registers a fresh launcher for
 * each call. requestPermission uses the older request-code callback instead. A feature whose array
 * is empty counts as granted, because all() over nothing is true.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** What a feature needs; Dart names them by the entry name in any case ("camera"). */
enum class AppPermission(val permissions: Array<String>) {
    CAMERA(arrayOf(Manifest.permission.CAMERA)),
    MICROPHONE(arrayOf(Manifest.permission.RECORD_AUDIO)),
    /**
     * From Android 13 image access has its own permission; older versions need the broad storage
     * read permission.
     */
    IMAGES(arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)),
    // The document picker needs no permission from Android 13 on.
    READ(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) emptyArray() else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)),
    /**
     * Below Android 13 notifications need no runtime permission, so the array is empty and
     * granted() reports true.
     */
    NOTIFICATION(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray());

    companion object {
        /**
         * An unknown id gives null rather than throwing.
         */
        fun from(id: String): AppPermission? = values().firstOrNull { it.name.equals(id, ignoreCase = true) }
    }
}

typealias PermissionType = AppPermission

enum class PermissionStatus { GRANTED, DENIED }

object PermissionUtil {
    /**
     * Gives each registration its own key, "permission#0", "permission#1" and so on.
     */
    private var nextKey = 0

    private fun granted(context: Context, permission: AppPermission) = permission.permissions
        .all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun checkPermission(activity: Activity, permission: AppPermission): PermissionStatus =
        if (granted(activity, permission)) PermissionStatus.GRANTED else PermissionStatus.DENIED

    /** The answer comes to activity.onRequestPermissionsResult with requestCode. */
    fun requestPermission(activity: Activity, permission: AppPermission, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permission.permissions, requestCode)

    /**
     * Runs onSuccess when granted. Otherwise an activity asks the user and then runs onSuccess or
     * onError; any other context runs onError.
     */
    fun request(context: Context, type: PermissionType, onSuccess: (() -> Unit)?, onError: (() -> Unit)? = null) {
        // Also true for features that need no permissions on this OS level, so no dialog appears.
        if (granted(context, type)) {
            onSuccess?.invoke()
            return
        }
        // Only a ComponentActivity has an activityResultRegistry to launch from; the application
        // context lands here.
        if (context !is ComponentActivity) {
            onError?.invoke()
            return
        }
        // Declared before assignment so the callback can reach its own launcher.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        // The key-based register takes no lifecycle owner, so the launcher must unregister itself;
        // it does so on its first answer.
        launcher = context.activityResultRegistry.register("permission#${nextKey++}", ActivityResultContracts.RequestMultiplePermissions()) { results ->
            launcher?.unregister()
            // An empty result map, as from a cancelled request, counts as denied.
            if (results.isNotEmpty() && results.values.all { it }) onSuccess?.invoke() else onError?.invoke()
        }
        launcher.launch(type.permissions)
    }
}

typealias PermissionHelper = PermissionUtil
