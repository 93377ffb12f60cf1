/*
 * Draws a scrollable black panel with rounded corners that shows an image, a title, an optional
 * description, one row of tappable options and a closing hint. The only output is the
 * onOptionClick callback, which receives the tapped Option. No selection is remembered here, so
 * the caller decides what happens after a tap.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import unnamed.appClickable
import pdb.app.repo.irl.Option

@Composable
fun GenderOptionScreen(
    imgModel: Any,
    title: String,
    description: String?,
    options: List<Option>,
    bottomHint: String,
    onOptionClick: (Option) -> Unit,
) {
    // rememberScrollState keeps the scroll position across recompositions, so redrawing the screen
    // does not jump back to the top.
    val scrollState = rememberScrollState()

    // verticalScroll comes before background and padding, so the black shape and the 48dp inset
    // belong to the scrolled content and move with it.
    Box(
        modifier = Modifier.fillMaxSize()
            .verticalScroll(scrollState)
            .background(Color.Black, shape = RoundedCornerShape(16.dp))
            .padding(48.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Column's own align setting overrides the Box's TopStart for this child, and the 16dp
        // spacing is added only between children that are actually emitted.
        Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // 1080f/864f equals 1.25, so the image height is width divided by 1.25: a 400dp width
            // gives a 320dp height. ContentScale.Inside only shrinks the picture to fit and never
            // enlarges it.
            AsyncImage(
                model = imgModel,
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterHorizontally)
                    .fillMaxWidth()
                    .aspectRatio( 1080f/864f),
                contentScale = ContentScale.Inside,
            )
            Text(
                text = title,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                style = TextStyle(
                    color = Color(0xFFFFFFFF),
                    fontSize = 20.sp, fontWeight = FontWeight(600),
                    letterSpacing = 0.4.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp,
                ),
            )
            // A null description emits nothing, so no extra 16dp gap appears in its place.
            if (description != null) {
                Text(
                    text = description,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    style = TextStyle(
                        color = Color(0xFFD9D9D9),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.42.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.6.sp,
                    ),
                )
            }
            // The 48dp bottom padding adds to the 16dp spacing, leaving 64dp between the options
            // and the hint.
            Row(
                modifier = Modifier
                    .padding(bottom = 48.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives every option an equal share of the row, so three options each
                // take a third and an empty list leaves the row empty. A missing emoji becomes an
                // empty string, and isChecked is always false, so no option is drawn as selected.
                for (option in options)
                    GenderItem(
                        modifier = Modifier
                            .weight(1f)
                            .appClickable { onOptionClick(option) },
                        emoji = option.emoji ?: "",
                        name = option.display,
                        isChecked = false,
                        textColor = Color.White,
                    )
            }
            // The hint fills the full width so that TextAlign.Center centres it across the whole
            // panel.
            Text(
                text = bottomHint,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = Color(0xFFD9D9D9),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.42.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.6.sp,
                ),
            )
        }

    }
}
