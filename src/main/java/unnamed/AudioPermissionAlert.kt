/*
 * Shows a non-cancelable dialog that sends the user to the app's system settings page to grant
 * audio recording, and logs an analytics event when it appears. The companion decides whether to
 * show it: a request must already have been recorded and the permission must still be missing. It
 * creates and shows an instance and remembers it in a shared field, so a later dismiss() can close
 * it. Each instance inflates its layout in init and wires two buttons: one opens settings and the
 * other only closes, and both dismiss the dialog.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError

class AudioPermissionAlert private constructor(
    context: Context,
    text: String?,
    private val permissionLauncher: ActivityResultLauncher<String>
) {

    private val dialog: AlertDialog

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_audio_permission_alert, null, false)
        dialog =
            AlertDialog.Builder(context).setView(view).setCancelable(false).create()
        // Clears the shared reference only if it still points at this alert, so dismissing an
        // older alert cannot drop a newer one.
        dialog.setOnDismissListener { if (shown === this) shown = null }

        view.findViewById<View>(R.id.contentContainer).clipToRoundedOutlineDp(20)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.apply {
            // A null text keeps the layout's default message.
            if (text != null) {
                findViewById<TextView>(R.id.tvContent).text = text
            }

            findViewById<TextView>(R.id.tvNotifyMe).apply {
                clipToRoundedOutlineDp(8)
                // The constructor's context, not the view's, is passed on
                setOnClickListener { onNotifyMeClick(context, it) }
            }
            findViewById<View>(R.id.tvNotNow).setOnClickListener(::onNotNowClick)
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    fun show() {
        dialog.show()

        Firebase.analytics.logEvent("audioPermissionGuideShow", null)
    }

    /**
     * Any failure to open settings is logged and shown as a generic error toast, and the dialog is
     * dismissed either way.
     */
    private fun onNotifyMeClick(context: Context, view: View) {
        try {
            openAppSettings(context)
        } catch (e: Throwable) {
            Logger.error("PDB", e)
            AppToast.showCommonError()
        }
        dialog.dismiss()
    }

    private fun onNotNowClick(view: View) {
        dialog.dismiss()
    }

    companion object {

        private var shown: AudioPermissionAlert? = null

        /** Closes the alert last shown, if any. */
        fun dismiss() {
            shown?.dialog?.dismiss()
            shown = null
        }

        fun shouldShowPermissionAlert(
            context: Context,
            permissionLauncher: ActivityResultLauncher<String>
        ): Boolean {
            // Both conditions must hold: markAudioPermissionRequested has stored the key, and
            // RECORD_AUDIO is still not granted. Otherwise nothing is shown and false is returned.
            if (Analytics2.prefs().contains(HasRequestedAudioPermissionKey)
                && !context.hasPermission(Manifest.permission.RECORD_AUDIO)
            ) {
                showPermissionAlert(context, null, permissionLauncher)
                return true
            }

            return false
        }

        /**
         * Always returns true, and the new alert becomes the shared one before it is shown.
         */
        fun showPermissionAlert(
            context: Context,
            text: String?,
            permissionLauncher: ActivityResultLauncher<String>
        ): Boolean {
            val guide = AudioPermissionAlert(context, text, permissionLauncher)
            shown = guide
            guide.show()
            return true
        }

        fun markAudioPermissionRequested() {
            // Writes the flag only when it is not already true.
            if (!Analytics2.prefs().getBoolean(HasRequestedAudioPermissionKey, false)) {
                Analytics2.prefs().putBoolean(HasRequestedAudioPermissionKey, true)
            }
        }

        /**
         * Opens the system app-details screen for this package. startActivity can throw, and
         * onNotifyMeClick catches that.
         */
        fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }

        private const val HasRequestedAudioPermissionKey = "requestedAudioPermission"
    }
}
