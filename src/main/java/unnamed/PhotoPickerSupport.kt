package unnamed

import android.annotation.SuppressLint
import android.os.Build
import android.os.ext.SdkExtensions

/**
 * Whether the system photo picker (MediaStore.ACTION_PICK_IMAGES) is there: Android 13 on, or
 * Android 11 and 12 with the picker's SDK extension.
 */
object PhotoPickerSupport {
    @SuppressLint("NewApi")
    fun isAvailable(): Boolean = when {
        Build.VERSION.SDK_INT >= 33 -> true
        Build.VERSION.SDK_INT >= 30 -> SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
        else -> false
    }
}
