package pdb.app.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.onboarding.api.PersonalityIntroData
import pdb.app.wording.R as WordingR

// Second personality introduction page: lists the most compatible matches,
// then a row of good-chemistry matches.
@Composable
fun PersonalityIntroPagerTwo(modifier: Modifier, data: PersonalityIntroData) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier
                .padding(bottom = 12.dp),
            text = stringResource(WordingR.string.onboarding_personality_most_compatible_title),
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.4.sp,
                fontWeight = FontWeight(600),
                color = colorResource(R.color.pbdgreen_04),
                letterSpacing = 0.48.sp,
            )
        )
        // Each card carries its own 24dp bottom padding, so the last card also leaves a gap before
        // the next title. An empty list puts the two titles directly one after the other.
        data.mostCompatibles.forEach { mostCompatible ->
            mostCompatibleCard(
                modifier = Modifier
                    .padding(bottom = 24.dp),
                compatible = mostCompatible,
            )
        }
        Text(
            modifier = Modifier
                .padding(bottom = 12.dp),
            text = stringResource(WordingR.string.onboarding_personality_good_compatible_title),
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.4.sp,
                fontWeight = FontWeight(600),
                color = colorResource(R.color.pbdgreen_04),
                letterSpacing = 0.48.sp,
            )
        )
        // This top padding adds to the title's 12dp bottom padding, giving a 20dp gap.
        Row(
            modifier = Modifier
                .padding(top = 8.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Every entry gets weight(1f), so the row's width is split equally among all
            // good-chemistry entries. More entries make each column narrower, and names wrap or
            // shrink toward the 60dp minimum. An empty list leaves the row blank, but the title
            // above still shows.
            data.goodChemistry.forEach { chemistry ->
                Column(
                    modifier = Modifier
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null image gives a null model, so only the empty 60dp circle is shown.
                    // Crop fills the circle without stretching the picture.
                    AsyncImage(
                        modifier = Modifier
                            .size(60.dp)
                            .clip(CircleShape)
                            .align(Alignment.CenterHorizontally),
                        model = chemistry.personality.image?.picURL,
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                    )
                    // The minimum width matches the 60dp image, so short names stay centred under
                    // the picture. Line heights across this page are 1.4 times the font size, for
                    // example 20sp × 1.4 = 28sp.
                    Text(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .align(Alignment.CenterHorizontally)
                            .defaultMinSize(minWidth = 60.dp),
                        text = chemistry.personality.name(),
                        style = TextStyle(
                            fontSize = 20.sp,
                            lineHeight = 28.sp,
                            fontWeight = FontWeight(600),
                            color = colorResource(R.color.gray_02),
                            letterSpacing = 0.6.sp,
                            textAlign = TextAlign.Center,
                        )
                    )
                    Text(
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .align(Alignment.CenterHorizontally)
                            .defaultMinSize(minWidth = 60.dp),
                        text = chemistry.compatibilityRelation.type,
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(400),
                            color = colorResource(R.color.gray_04),
                            letterSpacing = 0.24.sp,
                            textAlign = TextAlign.Center,
                        )
                    )
                }
            }
        }
    }
}
