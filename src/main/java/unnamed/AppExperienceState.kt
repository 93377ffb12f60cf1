/*
 * Immutable screen state holding options, a title, the current step and selected languages, all
 * but options defaulted.
 */
package unnamed

import pdb.app.network.bean.SelectedLanguages

data class AppExperienceState(
    val options: List<AppExperienceOptions>,
    val title: String = "",
    val step: AppExperienceStep = AppExperienceStep.Start,
    val selectedLanguages: SelectedLanguages = SelectedLanguages(3, 3, emptyList(), emptyList()),
) : UiState
