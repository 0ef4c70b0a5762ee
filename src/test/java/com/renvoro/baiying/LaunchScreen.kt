package com.renvoro.baiying

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bridge.PrefsStore
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test suite): starts the app the way a phone does, through the
 * launcher intent (or a VIEW intent with -Dlaunch.uri=...), follows the activities it starts, and prints the
 * screen it reaches. -Dlaunch.returning=true starts it as after a finished first launch.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchScreen {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's providers start with the process on a phone (androidx.startup's starts ProcessLifecycleOwner).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        if (System.getProperty("launch.returning") == "true") PrefsStore.putBoolean("flutter.firstLaunch", false)
        val uri = System.getProperty("launch.uri")
        val pending = ArrayDeque<Intent>()
        pending += if (uri.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)
        var screen: Activity? = null
        var hops = 0
        while (pending.isNotEmpty() && hops++ < 6) {
            val intent = pending.removeFirst()
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo
                .let { android.content.ComponentName(it.packageName, it.name) }
            println("started: ${component.className} ${intent.data ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isFinishing) screen = activity
            // Robolectric hands out the most recent start first: keep the order they were started in.
            pending += generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        }
        val shown = screen ?: return println("no activity stays on screen")
        println("on screen: ${shown.javaClass.name}")
        val root = shown.window.decorView
        print(root, 0)
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screen.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("no screenshot: $e")
        }
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text +
            " ${view.width}x${view.height}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
