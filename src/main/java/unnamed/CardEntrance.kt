/*
 * Draws a rounded card entry: optional background images with a translucent dark layer over them,
 * then a column holding an optional animation slot, a bold title and an optional smaller subtitle.
 * Children stack in call order inside BoxWithConstraints, so the column is drawn above the images
 * and the overlay. The constraints of that box supply the sizes for the images and the overlay.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The same textColor is used for both title and subtitle; scaleLotte only widens the animation and
 * keeps its height at 40dp, so it is 80 by 40 when true and 40 by 40 otherwise.
 */
@Composable
fun CardEntrance(
    modifier: Modifier,
    title: String,
    subTitle: String?,
    textColor: Color,
    lottie: String?,
    bgImages: List<Any>?,
    scaleLotte : Boolean = false,
) {
    BoxWithConstraints(modifier) {
        if (bgImages != null) {
            fadeInOutLooperCover(bgImages, this@BoxWithConstraints.minWidth, this@BoxWithConstraints.maxHeight)
            // Sized to the minimum width and height, this dims the images with 30 percent black
            // and 12dp corners; it is drawn only when images are given, so cards without images
            // get no overlay.
            Spacer(
                modifier = Modifier
                    .size(this@BoxWithConstraints.minWidth, this@BoxWithConstraints.minHeight)
                    .background(Color.Black.copy(alpha = .3f), RoundedCornerShape(12.dp))
            )
        }

        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 40dp box is laid out even when lottie is null, so the title always starts at the
            // same offset below the top padding.
            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.TopStart
            ) {
                if (lottie != null) {
                    Lottie(lottie,
                        modifier = Modifier
                            .width(if(scaleLotte) 80.dp else 40.dp)
                            .height(40.dp)
                            .align(Alignment.Center),
                        contentScale = ContentScale.FillHeight)
                }
            }

            Text(
                text = title,
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 2.dp),
                style = TextStyle(
                    color = textColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.24.sp,
                    lineHeight = 16.8.sp,
                )
            )

            // With a null subTitle nothing follows the title, and the title keeps its 2dp bottom
            // padding.
            if(subTitle != null) {
                Text(
                    text = subTitle,
                    style = TextStyle(
                        color = textColor,
                        fontSize = 8.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 11.2.sp,
                    )
                )
            }
        }
    }
}
