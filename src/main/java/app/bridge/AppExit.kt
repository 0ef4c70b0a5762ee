package app.bridge

import android.app.Activity
import android.os.Process

/**
 * 退出App
 */
object AppExit {

    /**
     * 销毁所有 Activity 并终止进程。
     *
     * 该方法在当前 Activity 上调用 finishAffinity() 清空任务栈，
     * 并通过 killProcess 强制关闭应用进程。
     *
     * @param activity 当前发起退出操作的 Activity
     */
    fun exitApp(activity: Activity) {
        // Finishes this activity and those below it with the same affinity before the process is
        // killed on the next line.
        activity.finishAffinity()
        Process.killProcess(Process.myPid()) // 完全退出进程
    }
}
