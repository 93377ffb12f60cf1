/*
 * Renders a banner card in Jetpack Compose: an optional centered tip line above a rounded, tinted
 * panel that shows an emoji beside a title and a description, followed by an optional row of up to
 * two action buttons under a divider. The composable keeps no state of its own: every text comes
 * from its parameters, and taps go straight to the two callbacks. Colors come from the base
 * module's resources.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R

/**
 * Nullable texts switch sections on and off: a null tips hides the caption, and a null action text
 * hides its button.
 */
@Composable
fun EmojiActionBanner(
  emoji: String,
  title: String,
  desc: String,
  actionText: String?,
  negativeActionText: String?,
  tips: String?,
  onActionClick: () -> Unit,
  onNegativeActionClick: () -> Unit
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(bottom = 12.dp),
  ) {
    if (tips != null)
      Text(
        modifier = Modifier
          .padding(32.dp, 12.dp)
          .fillMaxWidth(),
        text = tips,
        color = colorResource(id = R.color.gray_04),
        fontSize = 12.sp,
        textAlign = TextAlign.Center
      )
    // Padding before background insets the tinted shape 32dp from each side; the second padding
    // then spaces the content 12dp inside that shape.
    Column(
      modifier = Modifier
        .padding(32.dp, 0.dp)
        .fillMaxWidth()
        .background(
          colorResource(id = R.color.content_bg),
          RoundedCornerShape(16.dp)
        )
        .padding(12.dp)
    ) {
      Row(
      ) {
        // defaultMinSize keeps the emoji slot at least 32dp square, so a narrow glyph still
        // reserves the same room.
        Text(
          modifier = Modifier
            .defaultMinSize(32.dp, 32.dp),
          text = emoji,
          color = colorResource(id = R.color.gray_01),
          fontSize = 20.sp,
          fontWeight = FontWeight(600)
        )
        Column(
          modifier = Modifier
            .align(Alignment.CenterVertically)
            .padding(12.dp, 0.dp)
        ) {
          Text(
            text = title,
            color = colorResource(id = R.color.gray_01),
            fontSize = 14.sp,
            fontWeight = FontWeight(600)
          )
          Text(
            text = desc,
            color = colorResource(id = R.color.gray_04),
            fontSize = 12.sp,
            fontWeight = FontWeight(400)
          )
        }
      }
      // The divider and button row appear when at least one label is non-empty; a label of ""
      // alone counts as absent here.
      if (!actionText.isNullOrEmpty() || !negativeActionText.isNullOrEmpty()) {
        HorizontalDivider(
          modifier = Modifier
            .padding(top = 8.dp),
          thickness = 1.dp,
          color = colorResource(id = R.color.gray_06)
        )
        Row {
          // Only null is checked here, so an empty label that passed the test above still gets a
          // tappable, blank box.
          if (negativeActionText != null) {
            // Both boxes use weight(1f), so two buttons split the row evenly, while a single
            // button takes the full width.
            Box(
              modifier = Modifier
                .defaultMinSize(minHeight = 28.dp)
                .padding(top = 12.dp)
                .align(Alignment.CenterVertically)
                .weight(1f)
                .clickable(onNegativeActionClick),
            ) {
              Text(
                text = negativeActionText,
                modifier = Modifier.align(Alignment.Center),
                color = colorResource(id = R.color.gray_03),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
              )
            }
          }
          // The positive action sits to the right of the negative one and uses the green accent
          // with larger text.
          if (actionText != null)
            Box(
              modifier = Modifier
                .defaultMinSize(minHeight = 28.dp)
                .padding(top = 12.dp)
                .align(Alignment.CenterVertically)
                .weight(1f)
                .clickable(onActionClick),
            ) {
              Text(
                text = actionText,
                modifier = Modifier.align(Alignment.Center),
                color = colorResource(id = R.color.pbdgreen_04),
                fontSize = 14.sp,
              )
            }
        }
      }
    }
  }
}
