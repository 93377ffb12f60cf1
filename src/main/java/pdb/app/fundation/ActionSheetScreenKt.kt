/*
 * Renders an action sheet as a rounded card: an 80dp image centred near the top, a title, an
 * optional subtitle, then one full-width tappable row per action. Everything shown comes from the
 * given Style, and the composable keeps no state of its own. A tap on a row passes that row's
 * Action to onActionClick.
 */
package pdb.app.fundation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import pdb.app.base.R

@Composable
internal fun ActionSheetScreen(
    style: ActionAlertSheet.Style,
    onActionClick: (ActionAlertSheet.Action) -> Unit
) {
    // The empty clickable makes the card handle taps itself, so a tap on a blank part of the card
    // is not passed to anything drawn behind it.
    Card(
        modifier = Modifier
            .clickable { }
            .fillMaxWidth()
            .padding(top = 12.dp),
        colors = CardDefaults.cardColors(containerColor = colorResource(id = R.color.bg_02)),
        shape = RoundedCornerShape(16.dp)
    ) {
        Spacer(modifier = Modifier.size(36.dp))
        AsyncImage(
            model = style.imageModel,
            contentDescription = "coin type",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .requiredSize(width = 80.dp, height = 80.dp)
        )
        // The title's bottom padding is 24dp only when the subtitle is null or empty. When there
        // is a subtitle, the subtitle's own 24dp bottom padding keeps the same gap before the
        // first action row.
        Text(
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    top = 8.dp,
                    end = 16.dp,
                    bottom = if (style.subtitle.isNullOrEmpty()) 24.dp else 0.dp
                )
                .align(Alignment.CenterHorizontally),
            color = colorResource(id = R.color.gray_01),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            text = style.title
        )
        style.subtitle?.let {
            Text(
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp)
                    .align(Alignment.CenterHorizontally),
                color = colorResource(id = R.color.gray_01),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                text = it
            )
        }
        // The colour is read here, during composition, because colorResource is composable and
        // cannot be called inside the drawBehind lambda, which runs in draw scope.
        val textColor = colorResource(id = R.color.gray_01)
        // Order in the modifier chain matters. Clickable comes before padding, so the whole row
        // width, including the 16dp side insets, takes taps with no ripple. The divider is drawn
        // after padding, so it spans only the inset width.
        style.actions.forEach { action ->
            Modifier.fillMaxWidth()
                .clickable(interactionSource = MutableInteractionSource(), indication = null) {
                    onActionClick(action)
                }
                .padding(horizontal = 16.dp)
                .drawBehind {
                    // thin divider line along the top of each action row
                    drawRect(
                        size = size.copy(height = 0.5f.dp.toPx()),
                        color = textColor.copy(alpha = 0.1f),
                    )
                }.let { modifier ->
                    Box(
                        modifier = modifier,
                        contentAlignment = Alignment.TopStart,
                        propagateMinConstraints = false
                    ) {
                        // An action whose color is Color.Unspecified falls back to gray_01. Any
                        // other colour is used exactly as given.
                        val color = action.color.takeIf { it != Color.Unspecified }
                            ?: colorResource(id = R.color.gray_01)
                        // The 16dp vertical padding on the text sets each row's height around the
                        // centred label.
                        Text(
                            modifier = Modifier
                                .padding(vertical = 16.dp)
                                .fillMaxWidth(),
                            color = color,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            text = action.text
                        )
                    }
                }
        }
    }
}
