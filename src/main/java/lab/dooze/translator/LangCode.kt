/*
 * Pairs a language code with its display name.
 */
package lab.dooze.translator

import androidx.annotation.Keep

@Keep
data class LangCode(val code: String, val name: String)
