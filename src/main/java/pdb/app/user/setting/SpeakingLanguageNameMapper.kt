/*
 * Renders a speaking language as its display text when languages are joined.
 */
package pdb.app.user.setting

import pdb.app.network.bean.Language

object SpeakingLanguageNameMapper : (Language) -> CharSequence {
    override fun invoke(it: Language): CharSequence = it.display
}
