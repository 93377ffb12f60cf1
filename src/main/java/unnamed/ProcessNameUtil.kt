/*
 * Finds the name of the current process, trying three sources in turn.
 */
package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessNameUtil {
    fun getProcessName(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above this is used unless it is empty.
            Application.getProcessName()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Otherwise, the running-process entry whose pid matches this process is used.
        am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.let { return it.processName }
        // The last fallback is the manifest's process name, then the package name.
        return context.applicationInfo.processName ?: context.packageName
    }
}
