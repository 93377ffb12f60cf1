package pdb.app.profilebase.post

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import pdb.app.repo.community.CommunityPost

/** The text a post's "copy" and "translate" actions use: its title and its content. */
object PostTextExtractor {
    fun extract(post: CommunityPost): String =
        listOfNotNull(post.title()?.takeIf { it.isNotBlank() }, post.content()?.takeIf { it.isNotBlank() })
            .joinToString("\n")
}

/** The labels of the buttons in a post's long-press menu. */
object ButtonLabels {
    fun copyText(): @Composable RowScope.() -> Unit = {
        Text(
            stringResource(pdb.app.wording.R.string.common_copy),
            color = colorResource(pdb.app.base.R.color.gray_01),
            fontSize = 15.sp,
        )
    }

    fun translate(): @Composable RowScope.() -> Unit = {
        Text(
            stringResource(pdb.app.wording.R.string.chat_action_translate),
            color = colorResource(pdb.app.base.R.color.gray_01),
            fontSize = 15.sp,
        )
    }
}

/**
 * Translation when the translator sheet cannot be shown (no current FragmentActivity): opens the
 * Google Translate web page for [text] in the browser, to the device language.
 */
object TranslationFallback {
    fun translate(context: Context, text: String) {
        if (text.isBlank()) return
        val target = java.util.Locale.getDefault().language
        val uri = Uri.parse("https://translate.google.com/?sl=auto&tl=$target&op=translate")
            .buildUpon().appendQueryParameter("text", text).build()
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }
}
