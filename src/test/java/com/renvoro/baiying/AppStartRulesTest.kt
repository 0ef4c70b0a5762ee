package com.renvoro.baiying

import cn.jiguang.api.utils.JCollectionAuth
import com.renvoro.baiying.startup.SpeechTask
import com.rousetime.android_startup.manager.StartupCacheManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartRulesTest {
    @Test
    fun privacyGateAndFirstLaunchDecideWhatStartsWithTheApp() {
        val app = RuntimeEnvironment.getApplication() as BCApplication
        // A fresh install: no privacy agreement yet, first launch, so JiGuang may collect nothing and no task runs.
        assertEquals(false, JCollectionAuth.granted)
        assertFalse(StartupCacheManager.instance.hadInitialized(SpeechTask::class.java))
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
            .putLong("flutter.privacyVersion.prod", 2).putBoolean("flutter.firstLaunch.prod", false).commit()
        JCollectionAuth.setAuth(app, true) // as allowed with the agreement
        app.onCreate() // the next start of the process leaves that alone
        assertEquals(true, JCollectionAuth.granted)
        assertTrue(StartupCacheManager.instance.hadInitialized(SpeechTask::class.java))
    }
}
