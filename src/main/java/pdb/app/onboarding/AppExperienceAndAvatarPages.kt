/*
 * Compose screens for an onboarding flow. AppExperiencePage picks its body from the state's step:
 * a bordered list of selectable options at Start, or a language picker with an optional loading
 * spinner at PickLanguages. AvatarPage shows a circular avatar loaded from a URL, with a
 * text-and-arrow button beneath it. experienceItem and genderItem each draw one OnboardingOption,
 * with colors that follow isSelected. None of these functions holds its own state: selection, step
 * and loading come in as parameters, and user actions leave only through callbacks, so the caller
 * must update the state before any change appears.
 */
package pdb.app.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.compose.AutoCircleShape
import pdb.app.network.bean.Language
import unnamed.LanguageGroup
import unnamed.clickableModifier
import unnamed.CpLoadingView
import unnamed.LoadState
import unnamed.AppExperienceState
import unnamed.OnboardingOption
import unnamed.AppExperienceStep
import unnamed.MbtiState

/**
 * Any step other than Start and PickLanguages falls into the empty else branch, so the page draws
 * nothing for that step. pickLanguageState defaults to NONE, so no spinner shows unless the caller
 * passes LOADING.
 */
@Composable
fun AppExperiencePage(
    appExperienceState: AppExperienceState,
    pickLanguageState: LoadState = LoadState.NONE,
    onTypeClick: (option: OnboardingOption) -> Unit,
    onRequestAddLanguage: (group: LanguageGroup) -> Unit,
    onDeleteLanguage: (group: LanguageGroup, language: Language) -> Unit,
) {


    when (appExperienceState.step) {
        AppExperienceStep.Start -> {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(horizontal = 24.dp)
            ) {
                // Draws one row per option, in list order. clickableModifier reports the option
                // itself to onTypeClick. The border switches to the selected color when
                // option.isSelected is true. Click handling and the border are applied before the
                // inner padding, so both the tap area and the outline enclose the padded content.
                appExperienceState.options.forEach { option ->
                    experienceItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickableModifier {
                                onTypeClick(option)
                            }
                            .border(
                                width = 1.dp,
                                color = if (option.isSelected) colorResource(id = R.color.pbdgreen_04)
                                else colorResource(id = R.color.gray_04),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(
                                horizontal = 24.dp,
                                vertical = 16.dp
                            ),
                        option = option
                    ) {
                        onTypeClick(option)
                    }
                }
            }
        }

        AppExperienceStep.PickLanguages -> {
            // The Box stacks the spinner on top of the picker instead of replacing it, so the
            // selected languages stay visible while loading.
            Box(contentAlignment = Alignment.TopStart) {
                // The speaking and learning lists come straight from the state's
                // selectedLanguages. Both callbacks pass through unchanged, so the caller handles
                // add and delete requests.
                LanguagePicker(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    speaking = appExperienceState.selectedLanguages.speaking,
                    learning = appExperienceState.selectedLanguages.learning,
                    onRequestAddLanguage = onRequestAddLanguage,
                    onDeleteLanguage = onDeleteLanguage
                )

                // Only LOADING shows the spinner, centered over the picker. Any other LoadState
                // shows the picker alone.
                if (pickLanguageState == LoadState.LOADING) {
                    CpLoadingView(
                        modifier = Modifier.align(Alignment.Center),
                        color = colorResource(id = R.color.gray_01),
                    )
                }

            }
        }

        else -> {}
    }
}

/**
 * Tapping the avatar circle and tapping the button below it both call the same onClick, so the
 * caller cannot tell which one was used.
 */
@Composable
fun AvatarPage(
    mbtiState: MbtiState,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Surface is sized to 180 dp and clipped by AutoCircleShape, which also shapes its
        // tonal and shadow elevation.
        Surface(
            onClick = onClick,
            modifier = Modifier
                .size(180.dp)
                .align(Alignment.CenterHorizontally),
            shape = AutoCircleShape(),
            tonalElevation = 16.dp,
            shadowElevation = 12.dp
        ) {
            // The image is loaded asynchronously from mbtiState.avatarUrl. The placeholder
            // drawable is shown while the load is in progress.
            AsyncImage(
                model = mbtiState.avatarUrl,
                contentDescription = "Avatar",
                modifier = Modifier
                    .size(180.dp)
                    .align(Alignment.CenterHorizontally),
                placeholder = painterResource(id = R.drawable.ic_default_avatar),
            )
        }

        // The container and content colors are both transparent, so the button draws no fill of
        // its own. Its Text and Image still show because each sets an explicit color or tint.
        Button(
            onClick = onClick,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 32.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent,
                contentColor = Color.Transparent
            ),
            contentPadding = PaddingValues(10.dp)
        ) {
            // The Row centers the label and arrow vertically. The arrow gets 4 dp of horizontal
            // padding to separate it from the text.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "小伙伴帮你挑选的头像",
                    style = TextStyle(
                        color = colorResource(id = R.color.brown_01),
                        fontSize = 16.sp
                    )
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_pbd_forward_arrow),
                    contentDescription = "Icon",
                    modifier = Modifier
                        .padding(horizontal = 4.dp),
                    colorFilter = ColorFilter.tint(
                        color = colorResource(id = R.color.brown_01)
                    )
                )
            }
        }
    }
}

/**
 * 体验类型item
 */
@Composable
fun experienceItem(
    modifier: Modifier,
    option: OnboardingOption,
    onClick: (isSelected: Boolean) -> Unit,
) {
    // The caller's modifier supplies click handling, border and padding. This Box only centers the
    // row inside them.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // SpaceBetween across the full width places the title at the start and the select icon at
        // the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Title color follows isSelected. The selected color matches the border color that
            // AppExperiencePage applies.
            Text(
                text = option.optionTitle,
                style = TextStyle(
                    fontSize = 16.sp,
                    color = if (option.isSelected) colorResource(id = R.color.pbdgreen_04)
                    else
                        colorResource(id = R.color.gray_03)
                ),
                textAlign = TextAlign.Start,
            )

            // Both states use the same drawable; only its tint changes with isSelected.
            Image(
                painter = painterResource(id = R.drawable.pbd_select_icon),
                contentDescription = option.optionTitle,
                modifier = Modifier
                    .size(24.dp),
                colorFilter = ColorFilter.tint(
                    color = if (option.isSelected) {
                        colorResource(id = R.color.pbdgreen_04)
                    } else colorResource(
                        id = R.color.gray_04
                    )
                )
            )
        }
    }
}

/**
 * Draws one option as a rounded chip. On tap it passes the option's current isSelected, the value
 * before any toggle, so the caller decides the new value.
 */
@Composable
fun genderItem(
    modifier: Modifier = Modifier,
    gender: OnboardingOption,
    onClick: (isSelected: Boolean) -> Unit
) {
    // clickable is applied before wrapContentSize and the background. If the caller's modifier
    // imposes a larger size, the tap area covers that whole size, while the drawn chip shrinks to
    // its content.
    Box(
        modifier = modifier
            .then(
                Modifier
                    .clickable(
                        onClick = {
                            onClick(gender.isSelected)
                        }
                    )
            )

            .wrapContentSize()
            .then(
                if (gender.isSelected)
                    Modifier
                        .background(
                            color = colorResource(id = R.color.background_thin_green),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(
                            width = 0.5.dp,
                            color = colorResource(id = R.color.pbdgreen_01),
                            shape = RoundedCornerShape(8.dp)
                        )
                else
                    Modifier
                        .background(
                            color = colorResource(id = R.color.gray_05),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(
                            width = 0.5.dp,
                            color = colorResource(id = R.color.surface_outline),
                            shape = RoundedCornerShape(8.dp)
                        )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The title is centered and limited to two lines. Its padding sets the chip's size when no
        // larger size is imposed.
        Text(
            text = gender.optionTitle,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            style = TextStyle(
                fontSize = 16.sp,
            ),
            maxLines = 2,
            textAlign = TextAlign.Center,
        )
    }
}

