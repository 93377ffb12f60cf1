package unnamed

import android.text.SpannableStringBuilder
import android.text.util.Linkify

/**
 * Turns the text of a post or comment into what an input or a label shows.
 */
object RichText {

    /** Longest text kept when [shouldLimit] is set. */
    private const val LIMIT = 5000

    /**
     * Renders [text]: cut to the input limit when [shouldLimit], trailing blank lines dropped
     * unless [isNewLine] keeps them, and web addresses turned into links when [autoLinkUrls].
     * [annotations] are the mentions and functions the text was posted with; [isForMention] and
     * [withEmoji] tell that the text goes into an input that edits mentions and emoji, where they
     * stay plain text.
     */
    fun render(
        text: CharSequence,
        annotations: Any? = null,
        shouldLimit: Boolean = false,
        isForMention: Boolean = false,
        withEmoji: Boolean = false,
        isNewLine: Boolean = true,
        autoLinkUrls: Boolean = false,
    ): CharSequence {
        var content: CharSequence = text
        if (!isNewLine) content = content.trimEnd('\n')
        if (shouldLimit && content.length > LIMIT) content = content.subSequence(0, LIMIT)
        val builder = SpannableStringBuilder(content)
        if (autoLinkUrls) Linkify.addLinks(builder, Linkify.WEB_URLS)
        return builder
    }
}
