/*
 * Shares a snapshot of the share container as an Instagram story. It turns the container's
 * background and sticker views into bitmaps and saves each through the sheet to get a URI. Both
 * URIs go into an ADD_TO_STORY intent, with read access granted to the Instagram package. If no
 * activity resolves the intent, an event is tracked and a warning toast points to the store
 * listing.
 */
package pdb.app.profilebase.shareV2

import android.app.Activity
import android.content.Intent
import com.safedk.android.utils.Logger
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import pdb.app.base.R.drawable
import pdb.app.base.toast.AppToast
import pdb.app.wording.R.string
import androidx.core.view.drawToBitmap
import unnamed.trackEvent

class InstagramShareLauncher(
    private val view: ShareContainer,
    private val sheet: ShareToSheet
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // drawToBitmap throws if the view has not been laid out yet.
        val bgImage = view.bg.drawToBitmap()
        val stickerImage = view.stickerView.drawToBitmap()

        // The random UUID prefixes keep the two names distinct from each other and across calls.
        val bgUri = sheet.saveShareImage(bgImage, "${UUID.randomUUID()}_bg")
        val stickerUri = sheet.saveShareImage(stickerImage, "${UUID.randomUUID()}_sticker")

        val intent = Intent("com.instagram.share.ADD_TO_STORY")
        // The facebook app id
        intent.putExtra("source_application", "YOUR_FACEBOOK_APP_ID")
        // The sticker is the interactive layer on top, and the background is the intent's data.
        intent.putExtra("interactive_asset_uri", stickerUri)
        intent.setDataAndType(bgUri, "image/png")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        val activity = sheet.requireActivity()
        activity.grantUriPermission("com.instagram.android", stickerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.grantUriPermission("com.instagram.android", bgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // Checking for a resolving activity first avoids an ActivityNotFoundException when
        // Instagram is not installed.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            startActivityForResultLogged(activity, intent, 0)
        } else {
            trackEvent("shareSheetStoryNoInstagram")
            AppToast.newBuilder()
                .setStyle(drawable.ic_warning)
                .setContent("Can't share to your Instagram.")
                .setLabel(sheet.getString(string.view))
                .setUrl("https://play.google.com/store/apps/details?id=com.instagram.android")
                .showIfAllowed()
        }
    }

    companion object {
        @JvmStatic
        fun startActivityForResultLogged(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent is logged but never launched.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
