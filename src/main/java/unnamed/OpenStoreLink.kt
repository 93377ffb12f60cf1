package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens an app's page in the store app, or its web page when no store app can.
 */
object OpenStoreLink {

    /**
     * This app's own store page.
     */
    fun open(context: Context) {
        val packageName = context.packageName
        openLink(context, packageName, "https://play.google.com/store/apps/details?id=$packageName")
    }

    fun openStore(context: Context) = open(context)

    fun openLink(context: Context, packageName: String, webUrl: String) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(market)
        } catch (e: ActivityNotFoundException) {
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}

/**
 * Opens an app's store page (this app's when no package is given).
 */
fun openStoreLink(context: Context, packageName: String? = null, webUrl: String? = null) {
    if (packageName == null) {
        OpenStoreLink.open(context)
    } else {
        OpenStoreLink.openLink(context, packageName, webUrl ?: "https://play.google.com/store/apps/details?id=$packageName")
    }
}
