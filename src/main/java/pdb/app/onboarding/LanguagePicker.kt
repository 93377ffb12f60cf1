/*
 * Renders the onboarding language choices as two stacked sections, speaking above learning, each
 * built by LanguageSection from a title, a list and two callbacks. LanguagePicker binds each
 * section's callbacks to a fixed LanguageGroup, so LanguageSection never knows which group it
 * shows and the caller receives the group with every add or delete request. The lists are only
 * read here: adding or removing happens through the callbacks, so the caller must pass updated
 * lists back before the screen changes.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.network.bean.Language
import pdb.app.wording.R as WordingR
import unnamed.AddLanguageCellAlignStart
import unnamed.LanguageCell
import unnamed.LanguageGroup
import unnamed.onClick

/**
 * Part of the onboarding screen: the language pickers for the speaking and learning lists
 * and the section that shows one list with its add cell.
 */
@Composable
fun LanguagePicker(
    modifier: Modifier,
    speaking: List<Language>,
    learning: List<Language>,
    maxSpeaking: Int = 3,
    maxLearning: Int = 3,
    onRequestAddLanguage: (LanguageGroup) -> Unit,
    onDeleteLanguage: (LanguageGroup, Language) -> Unit
) {
    // The context is captured here because the title lambdas run later, inside LanguageSection,
    // and need it to resolve string resources.
    val context = LocalContext.current
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // The title's format argument is the count, a slash and the limit; for example, two
        // speaking languages with the default limit give "2/3".
        LanguageSection(
            titleProvider = {
                context.getString(
                    WordingR.string.onboarding_speaking_languages_x,
                    "${speaking.size}/$maxSpeaking"
                )
            },
            languages = speaking,
            onRequestAddLanguage = {
                onRequestAddLanguage(LanguageGroup.Speaking)
            },
            onDeleteLanguage = { language ->
                onDeleteLanguage(LanguageGroup.Speaking, language)
            }
        )
        Spacer(Modifier.height(32.dp))
        LanguageSection(
            titleProvider = {
                context.getString(
                    WordingR.string.onboarding_learning_languages_x,
                    "${learning.size}/$maxLearning"
                )
            },
            languages = learning,
            onRequestAddLanguage = {
                onRequestAddLanguage(LanguageGroup.Learning)
            },
            onDeleteLanguage = { language ->
                onDeleteLanguage(LanguageGroup.Learning, language)
            }
        )
    }
}

@Composable
fun ColumnScope.LanguageSection(
    titleProvider: () -> String,
    languages: List<Language>,
    onRequestAddLanguage: () -> Unit,
    onDeleteLanguage: (Language) -> Unit
) {
    // The provider runs on each recomposition, so the count in the title follows the size of the
    // list passed in.
    val title = titleProvider()
    Text(
        text = title,
        style = TextStyle(
            color = colorResource(R.color.gray_02),
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight(600),
            textAlign = TextAlign.Justify,
            letterSpacing = 0.4.sp
        )
    )
    Column(
        modifier = Modifier
            .padding(top = 8.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each cell gets its own delete lambda that closes over that row's language, so a tap
        // reports exactly that item.
        languages.forEach { language ->
            LanguageCell(
                Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                language,
                { onDeleteLanguage(language) }
            )
        }
        // The add cell appears only while the list has fewer than three entries, a fixed number
        // here; with two languages it shows, and with three it is hidden.
        if (languages.size < 3) AddLanguageCellAlignStart(
            Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .onClick(onRequestAddLanguage)
        )
    }
}
