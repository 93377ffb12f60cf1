/*
 * Receives a language from the picker sheet and passes it to addSpeakingLanguage or
 * addLearningLanguage, according to the group fixed at construction.
 */
package pdb.app.onboarding

import pdb.app.network.bean.Language
import unnamed.LanguageGroup

class LanguageSelectedHandler(private val type: LanguageGroup, private val activity: OnboardingActivity) : (Language) -> Unit {
    override fun invoke(language: Language) {
        when (type) {
            LanguageGroup.Speaking -> activity.languagePickerViewModel.addSpeakingLanguage(language)
            LanguageGroup.Learning -> activity.languagePickerViewModel.addLearningLanguage(language)
        }
    }
}
