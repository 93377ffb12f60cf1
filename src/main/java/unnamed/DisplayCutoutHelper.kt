package unnamed

import android.os.Build
import android.view.WindowManager

object DisplayCutoutHelper {

    /** Sets how the window lays out around a display cutout (API 28+; ignored below). */
    @JvmStatic
    fun setCutoutMode(params: WindowManager.LayoutParams, mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode
        }
    }
}
