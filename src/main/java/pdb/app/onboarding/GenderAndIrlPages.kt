/*
 * Builds two onboarding screens with Jetpack Compose. GenderPage stacks two headed rows of three
 * equal-width choices. The first row reports a tap through onClick and highlights the choice
 * matching genderState.selectedGender(); the second reports through onIrlClick and highlights
 * against selectedInterest(). Each choice passes a fixed key string to its callback, so the caller
 * must update the state for the highlight to move. IRLPage shows one image loaded by Coil at full
 * width.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import pdb.app.wording.R
import unnamed.GenderState
import unnamed.OnboardingUIState

/**
 * The page keeps no selection of its own, so a callback that leaves genderState unchanged keeps
 * the old choice highlighted.
 */
@Composable
fun GenderPage(
    model: OnboardingViewModel,
    uiState: OnboardingUIState,
    genderState: GenderState,
    onClick: (String) -> Unit,
    onIrlClick: (String) -> Unit)
{
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp),
            text = stringResource(R.string.onboarding_gender_identify_section),
            style = TextStyle(
                fontSize = 20.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight(600),
                color = colorResource(id = pdb.app.base.R.color.gray_01),
                letterSpacing = 0.4.sp,
            )
        )
        // weight(1f) on each item splits the width left after 24dp padding on both sides into
        // thirds: a 360dp row leaves 312dp, giving 104dp per item.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // A choice is highlighted only when its key equals selectedGender() exactly; any other
            // value highlights none of the three.
            GenderItem(Modifier.weight(1f), "\uD83D\uDC69\u200D\uD83E\uDDB0", stringResource(id = R.string.female), "female", genderState.selectedGender() == "female", onClick)
            GenderItem(Modifier.weight(1f), "\uD83E\uDDD1\u200D\uD83E\uDDB1", stringResource(id = R.string.male), "male", genderState.selectedGender() == "male", onClick)
            GenderItem(Modifier.weight(1f), "\uD83D\uDE0C", stringResource(id = R.string.non_binary), "non-binary", genderState.selectedGender() == "non-binary", onClick)
        }

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 24.dp),
            text = stringResource(R.string.onboarding_gender_interested_section),
            style = TextStyle(
                fontSize = 20.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight(600),
                color = colorResource(id = pdb.app.base.R.color.gray_01),
                letterSpacing = 0.4.sp,
            )
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // This row reuses the female and male keys but compares them with selectedInterest()
            // and reports through onIrlClick, so the two rows are selected independently.
            GenderItem(Modifier.weight(1f), "\uD83D\uDC69\u200D\uD83E\uDDB0", stringResource(id = R.string.female), "female", genderState.selectedInterest() == "female", onIrlClick)
            GenderItem(Modifier.weight(1f), "\uD83E\uDDD1\u200D\uD83E\uDDB1", stringResource(id = R.string.male), "male", genderState.selectedInterest() == "male", onIrlClick)
            // The third key here is "everyone" rather than "non-binary", with its own label
            // resource.
            GenderItem(Modifier.weight(1f), "\uD83D\uDC69\u200D\uD83E\uDDB0\uD83D\uDE0C\uD83E\uDDD1\u200D\uD83E\uDDB1", stringResource(id = R.string.onboarding_everyone), "everyone", genderState.selectedInterest() == "everyone", onIrlClick)
        }
    }
}

@Composable
fun IRLPage(imageModel: Any?) {
    // aspectRatio makes the height the width divided by the ratio, so 360dp wide gives about 449dp
    // tall; Crop fills that box and trims the overflow.
    AsyncImage(
        model = imageModel,
        contentDescription = "",
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.80128205f),
        contentScale = ContentScale.Crop
    )
}
