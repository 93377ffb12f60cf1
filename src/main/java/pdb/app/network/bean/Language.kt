/*
 * Language entry with helpers that build its label.
 */
package pdb.app.network.bean

import androidx.annotation.Keep
import unnamed.orIfEmpty

@Keep
data class Language(
    val code: String,
    val language: String,
    val localization: String,
    val forceDisplay: String? = null
) {
    /**
     * forceDisplay wins when set; otherwise language is followed by localization in parentheses,
     * so English and US give English (US), and an empty localization gives just English.
     */
    inline val display get() = forceDisplay ?: buildString {
        append(language)
        if (localization.isNotEmpty()) {
            append(" (")
            append(localization)
            append(")")
        }
    }
    inline val simpleDisplay get() = localization.orIfEmpty { language }
}
