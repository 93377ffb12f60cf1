/*
 * Renders two onboarding list entries in Compose: a row with a bordered checkbox, a title and a
 * remote icon for an OnboardingOption, and a button tile with an emoji and a label that reports
 * its key when tapped. Both read their selection from parameters and report changes through
 * callbacks, so the caller owns the state and must recompose them with new values. A helper
 * returns the VideoView held in a MutableState.
 */
package pdb.app.onboarding

import android.widget.VideoView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import unnamed.CheckBoxWithBorder
import unnamed.OnboardingOption

/**
 * The checked state comes only from option.isSelected. Toggles are forwarded to onCheckedChanged,
 * and this function does not change the option itself.
 */
@Composable
private fun ExperienceItem(
	modifier: Modifier, option: OnboardingOption, onCheckedChanged: (Boolean) -> Unit,
) {
	Row(
		modifier = modifier,
		horizontalArrangement = Arrangement.spacedBy(16.dp),
		verticalAlignment = Alignment.Top,
	) {
		// Each child centers itself vertically, which overrides the row's Top alignment. The 24dp
		// box keeps the checkbox at a fixed size.
		Box(
			Modifier
				.align(Alignment.CenterVertically)
				.size(24.dp), contentAlignment = Alignment.TopStart
		) {
			CheckBoxWithBorder(
				option.isSelected,
				Color.White,
				colorResource(R.color.pbdgreen_04),
				colorResource(R.color.gray_05), onCheckedChanged,
				Modifier.size(24.dp)
			)
		}

		// weight(1f) gives the title whatever width is left after the 24dp box, the 80dp icon and
		// two 16dp gaps. A long title wraps instead of pushing the icon out of the row.
		Text(
			text = option.optionTitle, Modifier
				.align(Alignment.CenterVertically)
				.weight(1f),
			style = TextStyle(
				color = colorResource(R.color.gray_02),
				fontSize = 14.sp,
				fontWeight = FontWeight(600),
				letterSpacing = 0.42.sp,
				lineHeight = 19.6.sp
			),
		)

		// The empty contentDescription marks the icon as decorative. ContentScale.Fit keeps the
		// whole image inside the 80dp square.
		AsyncImage(
			model = option.iconUrl, contentDescription = "", modifier = Modifier
				.size(80.dp)
				.align(Alignment.CenterVertically), contentScale = ContentScale.Fit
		)
	}
}

/**
 * requireNotNull throws IllegalArgumentException when the state holds null, so call this only
 * after a VideoView has been stored.
 */
private fun videoViewOf(state: MutableState<VideoView?>): VideoView {
	return requireNotNull(state.value)
}

/**
 * The tile passes key, not name, to onClick. When selected it gets a bg_03 fill and a pbdgreen_04
 * border. When unselected, the fill and the 1dp border are transparent, so the tile keeps the same
 * size in both states.
 */
@Composable
internal fun GenderItem(
	modifier: Modifier = Modifier,
	emoji: String,
	name: String,
	key: String,
	isSelected: Boolean,
	onClick: (String) -> Unit
) {
	Button(
		onClick = { onClick(key) },
		modifier = modifier,
		shape = RoundedCornerShape(12.dp),
		colors = ButtonDefaults.buttonColors(
			containerColor = if (isSelected) colorResource(R.color.bg_03) else Color.Transparent,
			contentColor = Color.Transparent
		),
		contentPadding = PaddingValues(12.dp),
		border = BorderStroke(
			1.dp, if (isSelected) colorResource(R.color.pbdgreen_04) else Color.Transparent
		)
	) {
		Column(
			Modifier
				.fillMaxWidth()
				.align(Alignment.CenterVertically),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			BoxWithConstraints {
				EmojiTextContent(emoji = emoji)
			}

			// The label is centered horizontally, while the column's Start alignment keeps the
			// emoji at the left.
			Text(
				modifier = Modifier
					.wrapContentWidth()
					.align(Alignment.CenterHorizontally)
					.padding(top = 8.dp),
				text = name,
				color = colorResource(R.color.gray_02),
				fontWeight = FontWeight.Medium,
				fontSize = 14.sp
			)
		}
	}
}
