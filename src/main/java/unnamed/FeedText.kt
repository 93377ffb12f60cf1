package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import pdb.app.repo.community.CommunityPost

/**
 * The plain text of a post: its title and its content, one per line.
 */
fun feedPlainText(feed: CommunityPost): String =
    listOfNotNull(feed.title()?.takeIf { it.isNotBlank() }, feed.content()?.toString())
        .joinToString("\n")

/**
 * The card colour of a post in a feed: the content background of the current theme.
 */
fun feedLabelColor(feed: CommunityPost, context: Context): Int =
    context.getColorCompat(pdb.app.base.R.color.content_bg)

/**
 * Hands [text] to a translation app; when none is installed, to the share sheet.
 */
fun openTranslate(context: Context, text: String) {
    val translate = Intent(Intent.ACTION_TRANSLATE).putExtra(Intent.EXTRA_TEXT, text)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(translate)
    } catch (e: ActivityNotFoundException) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
