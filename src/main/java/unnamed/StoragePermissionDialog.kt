/*
 * Shows a non-cancelable dialog that guides the user toward granting storage permission. The
 * dialog's layout has rounded corners, an optional message, and two buttons. The first button
 * opens the app settings and dismisses the dialog. The second button only dismisses it. Companion
 * helpers store a preference flag once permission has been requested. They check both storage
 * permissions and, on older Android versions, show the dialog only when the flag exists and a
 * permission is still missing.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError

@Suppress("DEPRECATION")
class StoragePermissionDialog private constructor(context: Context, message: String?, private val permissionLauncher: ActivityResultLauncher<String>) {

    private val dialog: AlertDialog

    init {
        val layoutInflater = LayoutInflater.from(context)
        // The view is inflated without a parent, because the dialog attaches it through setView.
        val view = layoutInflater.inflate(R.layout.view_storage_permission_alert, null, false)
        // With cancelable off, the back button and taps outside the dialog do nothing, so only the
        // two buttons close it.
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()

        view.findViewById<View>(R.id.contentContainer).clipToRoundedOutlineDp(20)
        // The transparent window background lets the rounded corners of the clipped content
        // container show through.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With a null message the text from the layout stays in place.
        message?.also {
            view.findViewById<TextView>(R.id.tvContent).text = message
        }

        val tvNotifyMe = view.findViewById<TextView>(R.id.tvNotifyMe).also { it.clipToRoundedOutlineDp(8) }
        tvNotifyMe.setOnClickListener { onNotifyMeClick(context, this, it) }
        view.findViewById<View>(R.id.tvNotNow).setOnClickListener { onNotNowClick(this, it) }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        dialog.show()
        // Logs an analytics event each time the dialog is shown.
        Analytics.tracker().logEvent("audioPermissionGuideShow", null)
    }

    companion object {

        private fun onNotNowClick(dialog: StoragePermissionDialog, view: View) {
            dialog.dialog.dismiss()
        }

        /**
         * The dialog is dismissed even when opening the settings throws; in that case the error is
         * logged and a generic error toast appears.
         */
        private fun onNotifyMeClick(context: Context, dialog: StoragePermissionDialog, view: View) {
            try {
                AppUtils.openAppSettings(context)
            } catch (e: Throwable) {
                AppLogger.error(throwable = e)
                AppToast.showCommonError()
            }
            dialog.dialog.dismiss()
        }

        /**
         * Writes the flag only when it is not already true; showIfPermissionMissing tests for the
         * key's presence, not its value.
         */
        fun markPermissionRequested() {
            if (!AppPreferences.storage().getBoolean("requestedStoragePermission", false)) {
                AppPreferences.storage().putBoolean("requestedStoragePermission", true)
            }
        }

        /** True when both storage permissions are granted; otherwise the caller requests them. */
        fun checkPermission(context: Context, permissionLauncher: ActivityResultLauncher<Array<String>>): Boolean =
            AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                AppUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)

        fun isLegacyStorage(): Boolean {
            // True only below API 29 (Android 10).
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        }

        fun showIfPermissionMissing(context: Context, permissionLauncher: ActivityResultLauncher<String>): Boolean {
            // Unlike isLegacyStorage, this also covers API 29 itself. For example, on API 28 with
            // the flag stored, READ granted and WRITE denied, the dialog shows and the result is
            // true.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
                AppPreferences.storage().contains("requestedStoragePermission") &&
                (!AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    !AppUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))
            ) {
                show(context, null, permissionLauncher)
                return true
            }
            return false
        }

        /**
         * Always returns true, since a new dialog is built and shown on every call.
         */
        fun show(context: Context, message: String?, permissionLauncher: ActivityResultLauncher<String>): Boolean {
            StoragePermissionDialog(context, message, permissionLauncher).show()
            return true
        }
    }
}
