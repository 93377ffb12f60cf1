package unnamed

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import pdb.app.common.UserContext
import pdb.app.notification.R
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

/**
 * Dialog asking the user to enable notifications.
 *
 * @param context `Context`
 */
class NotificationPermissionDialog private constructor(
    context: Context,
    content: String,
    fromScene: String?,
    private val permissionLauncher: ActivityResultLauncher<String>,
    onAllow: (() -> Unit)?,
    onNotNow: (() -> Unit)?){
    private val dialog: AlertDialog

    private val hadShowTime: Boolean = Analytics2.getStore().contains(showTimeKey)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_notification_alert, null, false)

        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()


        view.findViewById<View>(R.id.contentContainer).clipToRoundedOutlineDp(20)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<TextView>(R.id.tvContent).text = content

        view.findViewById<TextView>(R.id.tvNotifyMe).apply {
            clipToRoundedOutlineDp(8)
            // A stored show time switches the button to the update-settings wording.
            if (Analytics2.getStore().getLong(showTimeKey, 0L) > 0L) {
                setText(WordingR.string.update_notification_settings)
            }
            setOnClickListener { onAllowClicked(fromScene, context, onAllow, it) }
        }

        view.findViewById<View>(R.id.tvNotNow).setOnClickListener {
            onNotNowClicked(onNotNow, fromScene, it)
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)


        if (fromScene != null) {
            track("notificationPreRequest") { putString("from_scene", fromScene) }
        }
    }

    /**
     * Shows dialog
     */
    fun show() {
        dialog.show()
        Analytics.firebaseAnalytics.logEvent("notificationGuideShow", null)
    }

    /**
     * onAllow
     *
     * @param fromScene 场景
     * @param context `Context`
     * @param onAllow () -> Unit
     * @param view `View`
     */
    private fun onAllowClicked(fromScene: String?, context: Context, onAllow: (() -> Unit)?, view: View) {
        if (fromScene != null) {
            track ("notificationPreRequestAllow") { putString("from_scene", fromScene) }
        }
        // Any failure here is logged, and onAllow still runs and the dialog still closes.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later, ask through the runtime prompt only when not flagged
                // do-not-allow and either already granted or no show time was stored before this
                // dialog; otherwise open the settings screen.
                if(!isNotifyDoNotAllow() && (context.hasPermission(POST_NOTIFICATIONS) || !hadShowTime)) {
                    permissionLauncher.launch(POST_NOTIFICATIONS)
                }
                else {
                    openNotificationSettings(context, fromScene)
                }
            }
            else {
                // Below API 33 there is no runtime notification permission, so only the settings
                // screen can enable it.
                openNotificationSettings(context, fromScene)
            }
        }.getOrElse {
            AppLog.e(throwable = it)
        }

        onAllow?.invoke()
        dialog.dismiss()
    }

    /**
     * onNotNow
     *
     * @param onNotNow () -> Unit
     * @param fromScene 场景
     * @param view `View`
     */
    private fun onNotNowClicked(onNotNow: (() -> Unit)?, fromScene: String?, view: View) {
        // The callback runs before the dialog is dismissed.
        onNotNow?.invoke()
        dialog.dismiss()
        if (fromScene != null) {
            track ("notificationPreRequestNotNow") { putString("from_scene", fromScene) }
        }
    }

    companion object {
        /**
         * Key of the last notification dialog show time
         */
        private val showTimeKey: String
            get() = UserContext.userKey("lastNotificationShowTime")

        /**
         * Whether notifications were marked as not allowed.
         *
         * @return `true` if the not-allowed flag is set.
         */
        fun isNotifyDoNotAllow(): Boolean {
            return Analytics2.getStore().getBoolean(UserContext.userKey("notifyDoNotAllow"), false)
        }


        val isNotifyRequested: Boolean
            get() = Analytics2.getStore().getBoolean("isNotifyRequested", false)

        /**
         * Prepare the channel for notification showing.
         *
         * @param context `Context`
         * @param isForceResetChannel `true` skips the check on the time since the last show.
         * @return  `true` means the dialog may be shown: enough time has passed (or it is forced) and notifications are disabled.
         */
        fun prepareChannel(context: Context, isForceResetChannel: Boolean): Boolean {
            // Elapsed milliseconds since the last show; with no stored time this equals the
            // current epoch time, so the check passes.
            val lastTime = System.currentTimeMillis() - Analytics2.getStore().getLong(showTimeKey, 0L)
            // Throttles to once per 24 * 60 * 60 * 1000 = 86,400,000 ms unless forced.
            if (!isForceResetChannel && lastTime < 24 * 60 * 60 * 1000L) {
                return false
            }
            val manager = NotificationManagerCompat.from(context)
            val soundUri = Uri.parse(
                "android.resource://" + context.packageName + "/" + BaseR.raw.default_notify
            )
            // The channel is created whenever the throttle passes, even if notifications turn out
            // to be enabled.
            NotificationHelper.setupNotificationChannel(
                manager,
                "App Notify",
                "Default",
                soundUri = soundUri
            )
            // The dialog is only worth showing while notifications are off for the app.
            return !manager.areNotificationsEnabled()
        }

        /**
         * Sets notification do not allow.
         */
        fun setNotifyDoNotAllow() {
            Analytics2.getStore().putBoolean(UserContext.userKey("notifyDoNotAllow"), true)
        }

        /**
         * 请求提醒
         * @param context `Context`
         * @param content 文案
         * @param forceResetChannel 强制重置 [NotificationChannel]
         * @param fromScene 场景
         * @param onAllow 通过
         * @param onNotNow 不允许
         */
        fun requestNotify(
            context: Context,
            content: String = context.getString(WordingR.string.get_notified_default_content),
            permissionLauncher: ActivityResultLauncher<String>,
            forceResetChannel: Boolean = false,
            fromScene: String? = null,
            onAllow: (() -> Unit)? = null,
            onNotNow: (() -> Unit)? = null): Boolean {
            // 返回false 都不显示
            if (!prepareChannel(context, forceResetChannel)) {
                return false
            }

            // The show time is stored before the dialog appears, so the 24-hour throttle applies
            // however the dialog is closed.
            val notifyDialog = NotificationPermissionDialog(context,
                content,
                fromScene,
                permissionLauncher,
                onAllow, onNotNow)
            Analytics2.getStore().putLong(showTimeKey, System.currentTimeMillis())
            Analytics2.getStore().putBoolean("isNotifyRequested", true)
            notifyDialog.show()
            return true
        }

        /**
         * Opens notification settings.
         */
        fun openNotificationSettings(context: Context, fromScene: String?) {
            if (fromScene != null) {
                track ("notificationPreRequest") { putString("from_scene", fromScene) }
            }
            // Same action and extra as Settings.ACTION_APP_NOTIFICATION_SETTINGS and
            // Settings.EXTRA_APP_PACKAGE.
            val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            context.startActivity(intent)
        }
    }
}
