package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Where feedback and feature requests are mailed. */
const val SUPPORT_EMAIL = "hello@mail.example"

/**
 * Opens an email draft to the support address with [subject] (tagged with the user's id) and
 * [body]; does nothing when no mail app is installed.
 */
fun sendEmail(context: Context, userId: String?, subject: String, body: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))
        putExtra(Intent.EXTRA_SUBJECT, if (userId.isNullOrEmpty()) subject else "$subject ($userId)")
        putExtra(Intent.EXTRA_TEXT, body)
        if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.logError()
    }
}
