/*
 * Renders a learning language as its display text when languages are joined.
 */
package pdb.app.user.setting

import pdb.app.network.bean.Language

object LearningLanguageNameMapper : (Language) -> CharSequence {
    override fun invoke(it: Language): CharSequence = it.display
}
