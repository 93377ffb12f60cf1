/*
 * Routes a language to the activity's languagePickerViewModel by group: addSpeakingLanguage for
 * Speaking, addLearningLanguage for Learning. It uses the same routing as LanguageSelectedHandler,
 * but the group arrives with each call.
 */
package pdb.app.onboarding

import pdb.app.network.bean.Language
import unnamed.LanguageGroup

class LanguageAddHandler(private val activity: OnboardingActivity) :
    (LanguageGroup, Language) -> Unit {
    override fun invoke(type: LanguageGroup, language: Language) {
        when (type) {
            LanguageGroup.Speaking -> activity.languagePickerViewModel.addSpeakingLanguage(language)
            LanguageGroup.Learning -> activity.languagePickerViewModel.addLearningLanguage(language)
        }
    }
}
