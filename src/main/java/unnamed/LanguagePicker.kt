/*
 * Compose UI for picking the languages a user speaks and learns. LanguagePicker stacks two
 * LanguageSection blocks, and each one shows a caption with a count, one LanguageCell per
 * language, and an add cell while there is room. Taps travel upward: a delete icon or the add cell
 * calls the section's lambda, and LanguagePicker tags that call with the matching LanguageGroup
 * before calling its own callbacks. No state is remembered here, so the caller must pass updated
 * lists for any change to show. TranslateButton and AddLanguageCellAlignStart are not used by the
 * picker.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.network.bean.Language
import pdb.app.wording.R.string

/**
 * Centers the add icon and label within the caller's bounds. The Row's own Alignment.Center
 * overrides the Box's TopStart default, so the pair sits in the middle. LanguageSection gives it
 * fillMaxWidth and a click handler.
 */
@Composable
fun AddLanguageCell(modifier: Modifier) {
  Box(
    modifier = modifier,
    contentAlignment = Alignment.TopStart
  ) {
    Row(
      modifier = Modifier
        .align(Alignment.Center),
      horizontalArrangement = Arrangement.spacedBy(24.dp),
      verticalAlignment = Alignment.Top
    ) {
      Image(
        painter = painterResource(id = drawable.ic_circle_add),
        contentDescription = "",
        modifier = Modifier
          .size(24.dp)
          .align(Alignment.CenterVertically),
        colorFilter = ColorFilter.tint(colorResource(id = color.pbdgreen_04))
      )
      Text(
        text = stringResource(id = string.common_add_language),
        style = TextStyle(
          fontSize = 16.sp,
          lineHeight = 22.4.sp,
          fontWeight = FontWeight(400),
          color = colorResource(id = color.pbdgreen_04),
          letterSpacing = 0.48.sp,
        )
      )
    }
  }
}

/**
 * Shows the same icon and label as AddLanguageCell, but without the wrapping Box, so the Row
 * starts at the leading edge of the modifier's bounds.
 */
@Composable
fun AddLanguageCellAlignStart(modifier: Modifier) {
    Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.spacedBy(24.dp),
      verticalAlignment = Alignment.Top
    ) {
      Image(
        painter = painterResource(id = drawable.ic_circle_add),
        contentDescription = "",
        modifier = Modifier
          .size(24.dp)
          .align(Alignment.CenterVertically),
        colorFilter = ColorFilter.tint(colorResource(id = color.pbdgreen_04))
      )
      Text(
        text = stringResource(id = string.common_add_language),
        style = TextStyle(
          fontSize = 16.sp,
          lineHeight = 22.4.sp,
          fontWeight = FontWeight(400),
          color = colorResource(id = color.pbdgreen_04),
          letterSpacing = 0.48.sp,
        )
      )
    }
}

/**
 * Shows one language name with a delete icon. The name's weight(1f) takes all the width left after
 * the icon and the 24dp gap, which pushes the icon to the trailing edge even for short names.
 * Tapping the icon calls onDeleteClick through clickAction.
 */
@Composable
fun LanguageCell(modifier: Modifier, language: Language, onDeleteClick: () -> Unit) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(24.dp),
    verticalAlignment = Alignment.Top
  ) {
    Text(
      text = language.display,
      modifier = Modifier
        .weight(1f),
      style = TextStyle(
        color = colorResource(color.gray_02),
        fontSize = 16.sp,
        fontWeight = FontWeight(400),
        letterSpacing = 0.48.sp,
        lineHeight = 22.4.sp
      )
    )
    Image(
      painter = painterResource(id = drawable.ic_minus_circle),
      contentDescription = "",
      modifier = Modifier
        .align(Alignment.CenterVertically)
        .clickAction(onDeleteClick),
      colorFilter = ColorFilter.tint(colorResource(id = color.gray_04))
    )
  }
}

/**
 * Places an icon and a caption 4dp apart, both tinted with sematic_link. It takes no click lambda,
 * so any tap handling has to come in through the modifier.
 */
@Composable
fun TranslateButton(modifier: Modifier) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.Top
  ) {
    Icon(
      painter = painterResource(id = drawable.ic_translate_switcher),
      contentDescription = "",
      tint = colorResource(id = color.sematic_link)
    )
    Text(
      text = stringResource(id = string.translate_captical),
      style = TextStyle(
        color = colorResource(color.sematic_link),
        fontSize = 12.sp,
        fontWeight = FontWeight(600),
        letterSpacing = 0.24.sp,
        lineHeight = 16.8.sp
      )
    )
  }
}

/**
 * As an extension on ColumnScope, the caption and the card become separate children of the
 * caller's Column instead of being wrapped together. titleProvider runs during composition, so its
 * text is rebuilt on every recomposition.
 */
@Composable
fun ColumnScope.LanguageSection(titleProvider: () -> String,
                                languages: List<Language>,
                                onRequestAddLanguage: () -> Unit,
                                onDeleteLanguage: (Language) -> Unit) {
  Text(
    text = titleProvider(),
    modifier = Modifier
      .padding(start = 12.dp),
    style = TextStyle(
      color = colorResource(id = color.gray_04),
      fontSize = 14.sp,
      fontWeight = FontWeight(400),
      letterSpacing = 0.42.sp,
      lineHeight = 19.6.sp
    )
  )
  // The 8dp top padding separates the card from the caption, and the rounded content_bg background
  // frames every cell and the add cell.
  Column(
    modifier = Modifier
      .padding(top = 8.dp)
      .fillMaxWidth()
      .background(
        color = colorResource(id = color.content_bg),
        shape = RoundedCornerShape(8.dp)
      )
  ) {
    // Each cell's delete lambda captures its own language, so onDeleteLanguage receives the exact
    // item whose icon was tapped.
    languages.forEachIndexed { index, language ->
      LanguageCell(
        modifier = Modifier
          .fillMaxWidth()
          .padding(12.dp),
        language = language,
        onDeleteClick = { onDeleteLanguage(language) }
      )
      // A divider is drawn below each cell except the last. With three languages, dividers follow
      // the first and second cells only.
      if (index < languages.lastIndex) {
        HorizontalDivider(
          modifier = Modifier
            .padding(start = 12.dp)
            .fillMaxWidth(),
          thickness = 0.5.dp,
          color = colorResource(id = color.gray_06)
        )
      }
    }
    // The add cell appears only while fewer than three languages are listed. With two, it shows
    // below the last cell; with three, it is hidden. This limit is fixed here and does not read
    // maxSpeaking or maxLearning.
    if (languages.size < 3) {
      AddLanguageCell(
        modifier = Modifier
          .padding(12.dp)
          .fillMaxWidth()
          .clickAction(onRequestAddLanguage)
      )
    }
  }
}

/**
 * maxSpeaking and maxLearning only feed the captions. For example, two speaking languages with the
 * default limit pass "2/3" as the argument to speaking_languages_x.
 */
@Composable
fun LanguagePicker(
  modifier: Modifier,
  speaking: List<Language>,
  learning: List<Language>,
  maxSpeaking: Int = 3,
  maxLearning: Int = 3,
  onRequestAddLanguage: (LanguageGroup) -> Unit,
  onDeleteLanguage: (LanguageGroup, Language) -> Unit) {
  // Read once during composition so the title lambdas can format string resources with getString.
  val context = LocalContext.current
  Column(
    modifier = modifier,
  ) {
    // Tags both callbacks with LanguageGroup.Speaking, so the caller needs only one add callback
    // and one delete callback for both groups.
    LanguageSection(
      titleProvider = { context.getString(string.speaking_languages_x, "${speaking.size}/$maxSpeaking") },
      languages = speaking,
      onRequestAddLanguage = {
        onRequestAddLanguage(LanguageGroup.Speaking)
      }, onDeleteLanguage = {
        onDeleteLanguage(LanguageGroup.Speaking, it)
      }
    )
    Spacer(modifier = Modifier.height(32.dp))
    // Uses the same wiring as the speaking section, but tags the calls with LanguageGroup.Learning
    // and formats the caption from learning.size and maxLearning.
    LanguageSection(
      titleProvider = { context.getString(string.learning_languages_x, "${learning.size}/$maxLearning") },
      languages = learning,
      onRequestAddLanguage = {
        onRequestAddLanguage(LanguageGroup.Learning)
      }, onDeleteLanguage = {
        onDeleteLanguage(LanguageGroup.Learning, it)
      }
    )
  }
}
