/*
 * Builds and shows a dialog that explains the camera permission. One button opens this app's
 * system settings page and the other only dismisses the dialog. The instance inflates the layout
 * and wires both buttons in init. The companion holds the click handlers, the settings intent and
 * a preferences flag helper. Both handlers end by dismissing the dialog, and show() logs an
 * analytics event each time the dialog is displayed.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.safedk.android.utils.Logger
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError

/**
 * Dialog to guide user to grant camera permission.
 */
class CameraPermissionDialog(context: Context, content: String?, private val permissionLauncher: ActivityResultLauncher<*>) {
    /**
     * Created once in init. The companion's click handlers dismiss the dialog through this field.
     */
    private val dialog: AlertDialog
    init {
        // Inflated with a null parent, so the view's layout params come from the dialog's setView.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_camera_permission_alert, null, false)
        // Because the dialog is not cancelable, the back press and outside taps do not close it;
        // only the two buttons do.
        dialog = AlertDialog.Builder(context)
            .setView(rootView)
            .setCancelable(false)
            .create()

        val contentContainer = rootView.findViewById<View>(R.id.contentContainer)
        contentContainer.clipToRoundedOutlineDp(20)

        val dialogWindow = dialog.window
        // A transparent window background lets the container's rounded 20dp corners show instead
        // of the default dialog frame.
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)

        // When content is null, the layout's own default text stays.
        if (content != null) {
            val tvContent = rootView.findViewById<TextView>(R.id.tvContent)
            tvContent.text = content
        }

        val btnNotifyMe = rootView.findViewById<TextView>(R.id.tvNotifyMe)
        btnNotifyMe.clipToRoundedOutlineDp(8)
        // Passes this instance so the handler can dismiss the dialog after opening settings.
        btnNotifyMe.setOnClickListener {
            onNotifyMeClick(context, this, it)
        }

        val btnNotNow = rootView.findViewById<View>(R.id.tvNotNow)
        btnNotNow.setOnClickListener {
            onNotNowClick(this, it)
        }

        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        dialog.show()
        // Logged on every show, so calling show repeatedly logs repeated cameraPermissionGuideShow
        // events.
        Analytics.getInstance(AppContextHolder.appContext).logEvent("cameraPermissionGuideShow", null)
    }

    companion object {
        private const val PREFS_KEY_REQUESTED = "requestedCameraPermission"

        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(p0: Context, p1: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (p1 == null) {
                return
            }
            p0.startActivity(p1)
        }

        /**
         * Creates and shows a new dialog instance on each call, then returns true.
         */
        fun showPermissionGuide(context: Context, content: String?, permissionLauncher: ActivityResultLauncher<*>): Boolean {
            val dialog = CameraPermissionDialog(context, content, permissionLauncher)
            dialog.show()
            return true
        }

        fun markPermissionRequested() {
            // Writes the requested flag only when it is not already true, so repeated calls leave
            // it unchanged.
            val prefs = AppPrefs.instance.prefs()
            if (!prefs.getBoolean(PREFS_KEY_REQUESTED, false)) {
                prefs.putBoolean(PREFS_KEY_REQUESTED, true)
            }
        }

        fun openAppSettings(context: Context) {
            // Targets this app's details screen through a package URI built from the context's own
            // package name.
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", context.packageName, null)
            }
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent)
        }

        private fun onNotifyMeClick(context: Context, dialog: CameraPermissionDialog, view: View) {
            // runCatching catches a failure to start settings, for example when no activity
            // handles the intent. It logs the failure and shows a generic error toast. The dialog
            // is dismissed either way.
            runCatching {
                openAppSettings(context)
            }.onFailure {
                AppLogger.e(throwable = it)
                AppToast.showCommonError()
            }
            dialog.dialog.dismiss()
        }

        private fun onNotNowClick(dialog: CameraPermissionDialog, view: View) {
            // This handler does nothing except dismiss the dialog.
            dialog.dialog.dismiss()
        }
    }
}
