/*
 * Singleton function returning a Language's simpleDisplay, behaving exactly like
 * LanguageSimpleDisplayP.
 */
package pdb.app.user.irl

import pdb.app.network.bean.Language

internal object LanguageSimpleDisplayQ : (Language) -> CharSequence {
    override fun invoke(language: Language): CharSequence {
        return language.simpleDisplay
    }
}
