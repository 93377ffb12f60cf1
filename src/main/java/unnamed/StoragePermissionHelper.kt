package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Saving to the shared album needs the storage permissions only before Android 10; from then on
 * MediaStore takes the image without them.
 */
object StoragePermissionHelper {

    /** True while a permission request started by [checkPermission]'s caller is open. */
    var requesting = false
        private set

    fun isRequired(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    /** Whether both storage permissions are held; when not, a request through [launcher] follows. */
    fun checkPermission(context: Context, launcher: ActivityResultLauncher<Array<String>>): Boolean {
        val granted = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        requesting = !granted
        return granted
    }

    fun onRequestFinished() {
        requesting = false
    }
}
