/*
 * Renders one onboarding page about a personality type from a PersonalityIntroData: a collapsible
 * description, an optional wrap of trait chips, a title naming the first profile's type, and a row
 * of up to four profile cards. The description starts clamped to three lines. Its layout callback
 * writes whether the text overflowed into showMore, which shows a "...more" hint, and a tap lifts
 * the clamp so the hint goes away on the next layout. The function emits its children with no
 * container of its own, so the caller's layout decides how they stack.
 */
package pdb.app.onboarding

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.onboarding.api.PersonalityIntroData
import pdb.app.repo.profile.Profile
import pdb.app.wording.R as WordingR
import unnamed.I18nUtil

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PersonalityIntroPagerOne(data: PersonalityIntroData) {
  // Set only from onTextLayout, so it follows bioMaxLine one layout pass later; once the clamp is
  // lifted, hasVisualOverflow becomes false and the hint is removed.
  var showMore by remember { mutableStateOf(false) }
  // Starts at 3 visible lines, and Int.MAX_VALUE stands for no limit. The remember call has no key
  // on data, so an expanded state stays if new data arrives while this composable remains in
  // composition.
  var bioMaxLine by remember { mutableIntStateOf(3) }
  Box(modifier = Modifier.padding(top = 8.dp), contentAlignment = Alignment.TopStart) {
    // Tapping the description expands it to all of its lines.
    Text(
      text = data.description,
      modifier =
        Modifier.clickable { bioMaxLine = Int.MAX_VALUE }
          .animateContentSize(),
      maxLines = bioMaxLine,
      overflow = TextOverflow.Ellipsis,
      onTextLayout = { result -> showMore = result.hasVisualOverflow },
      style =
        TextStyle(
          color = colorResource(id = R.color.gray_02),
          fontSize = 16.sp,
          fontWeight = FontWeight(400),
          letterSpacing = 0.48.sp,
          lineHeight = 22.4.sp,
        ),
    )
    // "...more" hint over the end of a cut-off description.
    if (showMore) {
      // Built inside the composition because stringResource is composable, which keeps the word in
      // the current locale.
      val buttonText =
        buildAnnotatedString {
          append("...")
          append(stringResource(WordingR.string.more))
          // Start index 3 skips the three dots, so only the localized word gets gray_04. For
          // "...more", characters 3 to 7 are grey and the dots keep gray_02 from the TextStyle.
          addStyle(
            style = SpanStyle(color = colorResource(id = R.color.gray_04)),
            start = 3,
            end = length,
          )
        }
      // Aligned to the Box's bottom end and filled with content_bg so it covers the ellipsized
      // tail of the last visible line rather than sitting after it.
      Text(
        text = buttonText,
        modifier = Modifier.align(Alignment.BottomEnd).background(colorResource(id = R.color.content_bg)),
        style =
          TextStyle(
            color = colorResource(id = R.color.gray_02),
            fontSize = 16.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.48.sp,
            lineHeight = 22.4.sp,
          ),
      )
    }
  }
  // A null traits list skips the chip block entirely. An empty list still emits a FlowRow with its
  // 8dp top padding but no chips.
  data.traits?.let { traits ->
    FlowRow(
      modifier = Modifier.padding(top = 8.dp),
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      for (trait in traits) {
        Text(
          text = "🌿 $trait",
          modifier =
            Modifier.background(
              color = colorResource(id = R.color.bg_03),
              shape = RoundedCornerShape(8.dp),
            )
              .padding(vertical = 5.dp, horizontal = 10.dp),
          style =
            TextStyle(
              color = colorResource(id = R.color.gray_02),
              fontSize = 12.sp,
              fontWeight = FontWeight(400),
              letterSpacing = 0.24.sp,
              lineHeight = 16.8.sp,
            ),
        )
      }
    }
  }
  // first() throws NoSuchElementException on an empty profiles list, so this page needs at least
  // one profile. A null mbti becomes an empty format argument.
  Text(
    text =
      stringResource(
        WordingR.string.onboarding_personality_profiles_title,
        data.profiles.first().mbti() ?: "",
      ),
    modifier = Modifier.padding(top = 24.dp),
    style =
      TextStyle(
        color = colorResource(id = R.color.gray_01),
        fontSize = 16.sp,
        fontWeight = FontWeight(400),
        letterSpacing = 0.48.sp,
        lineHeight = 22.4.sp,
      ),
  )
  Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
    modifier = Modifier.fillMaxWidth(),
  ) {
    // take(4) caps the cards at four. weight(1f) splits the row width equally among the cards
    // shown, so with two profiles each card gets half the width.
    for (profile in data.profiles.take(4)) {
      Column(
        modifier = Modifier.weight(1f).padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // A null cover URL is passed as an empty model string. The default profile drawable is the
        // placeholder, and Crop fills the 60dp rounded square.
        AsyncImage(
          model = profile.coverUrl() ?: "",
          contentDescription = "",
          modifier =
            Modifier.size(60.dp)
              .clip(RoundedCornerShape(12.dp))
              .align(Alignment.CenterHorizontally),
          placeholder = painterResource(id = R.drawable.img_default_profile),
          contentScale = ContentScale.Crop,
        )
        Text(
          text = profile.mbti() ?: "",
          modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 4.dp),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          style =
            TextStyle(
              color = colorResource(id = R.color.gray_01),
              fontSize = 14.sp,
              fontWeight = FontWeight(600),
              textAlign = TextAlign.Center,
              letterSpacing = 0.42.sp,
              lineHeight = 19.6.sp,
            ),
        )
        // Shows the translation from the i18n data when it is present, and falls back to the raw
        // profile name otherwise. The text is limited to two lines.
        Text(
          text = profile.i18n?.let { I18nUtil.getTranslation(it) } ?: profile.name,
          modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 2.dp),
          maxLines = 2,
          overflow = TextOverflow.Ellipsis,
          style =
            TextStyle(
              color = colorResource(id = R.color.gray_03),
              fontSize = 12.sp,
              fontWeight = FontWeight(400),
              textAlign = TextAlign.Center,
              letterSpacing = 0.24.sp,
              lineHeight = 16.8.sp,
            ),
        )
      }
    }
  }
}
