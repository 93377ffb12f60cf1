/*
 * Renders an onboarding step as a four-column grid of personality cards. Each card is a
 * transparent rounded button showing a circular image, the personality name and a one-line
 * archetype caption. MbtiPage walks mbtiState.mbtiList and marks a card selected when
 * mbtiState.personalityList contains that entry. A tap travels from MbtiItem's onClick up to the
 * caller's onClick with the tapped Personality. Neither composable keeps state, so a card's
 * selection changes only when the caller passes a new MbtiState.
 */
package pdb.app.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.repo.Personality
import unnamed.MbtiState
import unnamed.OnboardingUIState

/**
 * One card for a Personality; the caller supplies selection state and modifier, and a click hands
 * back the same plant object it was given.
 */
@Composable
fun MbtiItem(plant: Personality, isSelected: Boolean, modifier: Modifier, onClick: (Personality) -> Unit) {
    // Container and content colors are both transparent, so the button adds only shape, click
    // handling and border, and each Text sets its own color; zero content padding leaves spacing
    // to the Column.
    Button(
        onClick = {
            onClick(plant)
        },
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = Color.Transparent,
        ),
        border = BorderStroke(1.dp, if (isSelected) {
            // Selected cards get the green outline; unselected ones keep a transparent 1 dp
            // border, so a card's size does not shift when it is toggled.
            colorResource(R.color.pbdgreen_04)
        } else {
            Color.Transparent
        }),
        contentPadding = PaddingValues(0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // A null image falls back to an empty URL, and the bg_03 color painter fills the 60 dp
            // circle as the placeholder.
            AsyncImage(
                plant.image?.picURL ?: "",
                "",
                modifier = Modifier
                    .padding(top = 12.dp)
                    .size(60.dp)
                    .align(Alignment.CenterHorizontally)
                    .clip(CircleShape),
                placeholder = ColorPainter(colorResource(R.color.bg_03))
            )
            Text(
                plant.personality,
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 8.dp),
                color = colorResource(R.color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            // A null archType renders as empty text; the caption is held to one line, and
            // basicMarquee scrolls text wider than the cell.
            Text(
                plant.archType ?: "",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 2.dp, bottom = 16.dp)
                    .basicMarquee(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    color = colorResource(R.color.gray_03),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.24.sp,
                    lineHeight = 16.8.sp,
                )
            )
        }
    }
}

@Composable
fun MbtiPage(viewModel: OnboardingViewModel, uiState: OnboardingUIState, mbtiState: MbtiState, onClick: (Personality) -> Unit) {
    // The four columns share the width left after 24 dp padding equally, so 12 personalities fill
    // exactly 3 rows.
    LazyVerticalGrid(
        modifier = Modifier.padding(24.dp),
        columns = GridCells.Fixed(4),
    ) {
        // Selection uses contains, so it depends on Personality equality and scans personalityList
        // once per cell.
        items(mbtiState.mbtiList) { mbti ->
            MbtiItem(plant = mbti, isSelected = mbtiState.personalityList.contains(mbti), modifier = Modifier) {
                onClick(mbti)
            }
        }
    }
}
