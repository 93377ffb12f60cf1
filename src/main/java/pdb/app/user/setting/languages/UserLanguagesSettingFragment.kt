/*
 * Shows a settings screen where the user edits the languages they speak and the languages they are
 * learning. The fragment builds a Compose scaffold with a back-navigating top bar, then observes
 * two LiveData streams from a LanguagePickerViewModel: selectedLanguages feeds the picker, and
 * status drives a centered progress indicator. Tapping add for a group opens LanguagePickerSheetV2
 * with that group's title, and the picked language goes to the view model's add method for the
 * same group. Removals go straight to the matching remove method. Every add or remove tap is
 * logged with track, tagged with the scene "setting".
 */
package pdb.app.user.setting.languages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import pdb.app.base.R
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.fundation.LanguagePickerSheetV2
import pdb.app.fundation.language.LanguagePickerViewModel
import pdb.app.wording.R as WordingR

import unnamed.AppTopBar
import unnamed.BackButton
import unnamed.LanguageGroup
import unnamed.LanguagePicker
import unnamed.LoadState
import unnamed.obtainViewModel
import unnamed.popBackStack
import unnamed.track

/**
 * Hosts the Compose content returned by createContent, and its back button leaves the screen by
 * passing this fragment to popBackStack.
 */
class UserLanguagesSettingFragment : BaseComposeFragment() {
    /*region ViewModels*/
    private val viewModel by lazy {
        // The lazy delegate obtains the view model on first access, which here is the first
        // composition's read of selectedLanguages, and later reads reuse that same instance.
        obtainViewModel(LanguagePickerViewModel::class.java)
    }
    /*endregion*/

    override fun createContent(): @Composable (() -> Unit) = {
        /*region Layout*/
        val modifier = Modifier
            .fillMaxSize()
        /*endregion*/

        /*region Color*/
        val windowBg = colorResource(
            id = R.color.window_bg
        )
        /*endregion*/

        Scaffold(
            modifier = modifier,
            topBar = {
                AppTopBar(
                    Modifier
                        .background(colorResource(id = R.color.content_bg))
                        .fillMaxWidth(),
                    {
                        // The title text comes from the wording module's resources, while the
                        // colors come from the base module R.
                        Text(text = stringResource(WordingR.string.languages_title))
                    },
                    {
                        /*region Layout*/
                        val backButtonModifier = Modifier
                            .clickable(
                                onClick = {
                                    popBackStack(this@UserLanguagesSettingFragment)
                                }
                            )
                            .align(Alignment.CenterStart)
                        /*endregion*/

                        /*region Content*/
                        // Keeps the back button's touch area at least 44dp in each direction
                        BackButton(
                            backButtonModifier
                                .requiredSizeIn(
                                    minWidth = 44.dp,
                                    minHeight = 44.dp
                                )
                        )
                        /*endregion*/
                    }
                )
            },
            bottomBar = {
                Spacer(modifier = Modifier.fillMaxWidth())
            },
            containerColor = windowBg
        ) { innerPadding: PaddingValues ->
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // observeAsState yields null until the LiveData holds a value, so the picker stays
                // hidden until then, and each new emission recomposes this block with the fresh
                // speaking and learning lists.
                val selectedState = viewModel.selectedLanguages.observeAsState().value

                /*region LanguageContainer*/
                if (selectedState != null) {
                    // Only the scaffold's top padding is applied, so the list starts below the top
                    // bar; the bottom bar is a Spacer with no height, so there is no bottom inset
                    // to reserve.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                top = innerPadding.calculateTopPadding()
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = {
                            /*region Layouts*/
                            val languagePickerModifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = 12.dp,
                                    vertical = 24.dp
                                )
                            /*endregion*/

                            /*region Content*/
                            LanguagePicker(
                                languagePickerModifier,
                                selectedState.speaking,
                                selectedState.learning,
                                selectedState.maxSpeakingLanguages,
                                selectedState.maxLearningLanguages,
                                { type ->
                                    val title = when (type) {
                                        // Because this when is used as a value, it has to cover
                                        // every LanguageGroup case, and a new group would also
                                        // need its own branch in the sheet callback and in the
                                        // remove handler below.
                                        LanguageGroup.Speaking -> {
                                            // The event is recorded at tap time, before the sheet
                                            // opens, so it is logged whether or not the user goes
                                            // on to pick a language.
                                            track("addSpeakingClick") { putString("scene", "setting") }
                                            // getString is the Fragment method, and it resolves
                                            // the title when the button is tapped rather than
                                            // during composition.
                                            getString(WordingR.string.languages_title_speaking)
                                        }
                                        LanguageGroup.Learning -> {
                                            track("addLearningClick") { putString("scene", "setting") }
                                            getString(WordingR.string.languages_title_learning)
                                        }
                                    }
                                    // The callback captures type, so a language picked in the
                                    // sheet goes to the group whose add button opened it; the
                                    // second argument is passed as null.
                                    LanguagePickerSheetV2.show(parentFragmentManager, null, title) { language ->
                                        when (type) {
                                            // This callback does not compare the list size against
                                            // maxSpeakingLanguages or maxLearningLanguages, since
                                            // those values are only handed to LanguagePicker
                                            // above.
                                            LanguageGroup.Speaking -> viewModel.addSpeakingLanguage(language)
                                            LanguageGroup.Learning -> viewModel.addLearningLanguage(language)
                                        }
                                    }
                                },
                                { type, language ->
                                    when (type) {
                                        // A removal opens no sheet: the event is logged, the view
                                        // model is asked to drop the language, and the list
                                        // redraws only once selectedLanguages emits its next
                                        // value.
                                        LanguageGroup.Speaking -> {
                                            track("speakingRemove") { putString("scene", "setting") }
                                            viewModel.removeSpeakingLanguage(language)
                                        }
                                        LanguageGroup.Learning -> {
                                            track("learningRemove") { putString("scene", "setting") }
                                            viewModel.removeLearningLanguage(language)
                                        }
                                    }
                                }
                            )
                            /*endregion*/
                        }
                    )
                }
                /*endregion*/

                /*region Loading*/
                AnimatedVisibility(
                    visible = viewModel.status.observeAsState().value == LoadState.LOADING,
                    modifier = Modifier.align(Alignment.Center),
                    content = {
                        CircularProgressIndicator()
                    }
                )
                /*endregion*/
            }
        }
    }
}
