/*
 * Shows the add-languages guide on the home activity unless the current user info has selected
 * languages that are set.
 */
package pdb.app

import kotlin.jvm.internal.Lambda

class LanguageSelectionCheck(private val activity: HomeActivity) : Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        val selected = activity.userContext.ensureUserInfo().value
        val languages = selected?.selectedLanguages
        // A null user, null languages or isNotSet being true all lead to the guide.
        if (languages != null && !languages.isNotSet) {
            Unit
        } else {
            activity.showAddLanguagesGuide()
        }
    }
}
