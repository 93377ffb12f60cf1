/*
 * Wraps a single settings string so it can serve as a LocaleSettingsItem.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.LocaleSettingsItem

@Keep
data class LangLocale(
        val settings: String
) : LocaleSettingsItem
