package unnamed

import android.app.ActivityManager
import android.content.Context

/** What the device can afford to draw. */
object DevicePerformance {
    /** True on devices the system marks as low on memory; costly effects are skipped there. */
    fun isLowEnd(): Boolean {
        val manager = AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.isLowRamDevice == true
    }
}
