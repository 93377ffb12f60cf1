/*
 * Opens LanguagePickerSheetV2 for one language group, with the group's localized title.
 */
package pdb.app.onboarding

import pdb.app.fundation.LanguagePickerSheetV2
import pdb.app.wording.R
import unnamed.LanguageGroup

class LanguagePickerLauncher(private val activity: OnboardingActivity) :
    (LanguageGroup) -> Unit {
    override fun invoke(type: LanguageGroup) {
        LanguagePickerSheetV2.show(
            activity.supportFragmentManager,
            null,
            when (type) {
                LanguageGroup.Speaking -> activity.getString(R.string.languages_title_speaking)
                LanguageGroup.Learning -> activity.getString(R.string.languages_title_learning)
            },
            LanguageSelectedHandler(type, activity)
        )
    }
}
