/*
 * Renders a chat bubble announcing that an award was sent to a user, with a 48 dp icon on the left
 * and two text lines on the right. The icon is a looping Lottie animation loaded from lottieUrl
 * when that is non-empty, otherwise a circular image loaded from previewUrl. The highlight flag
 * only changes the border colour, and isMine only decides which bottom corner of the bubble is
 * sharp.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieRetrySignal

import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * Apart from the remembered retry handler and Lottie composition it holds no state, so any change
 * to an argument just recomposes the whole bubble.
 */
@Composable
fun AwardedMessage(
    toUserName: String,
    awardName: String,
    highlight: Boolean,
    isMine: Boolean,
    lottieUrl: String?,
    previewUrl: String?
) {
    // The sharp 4 dp corner is bottom end for the user's own messages and bottom start otherwise,
    // so own and other bubbles are mirror images.
    val bubbleShape = RoundedCornerShape(
        topStart = 18.dp,
        topEnd = 18.dp,
        bottomEnd = if (isMine) 4.dp else 18.dp,
        bottomStart = if (isMine) 18.dp else 4.dp
    )
    // Border and background share one shape so the outline follows the uneven corners; padding
    // comes last so it insets the content rather than the border.
    Row(
        modifier = Modifier
            .border(
                width = 1.dp,
                color = if (highlight) colorResource(id = R.color.blue_bubble) else colorResource(id = R.color.gray_05),
                shape = bubbleShape
            )
            .background(color = colorResource(id = R.color.window_bg), shape = bubbleShape)
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {

        // Aligning to the vertical centre overrides the Row's top alignment, for both this icon
        // and the text column.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            // A null lottieUrl and an empty one both fall back to the static preview image.
            if (lottieUrl.isNullOrEmpty()) {
                // ContentScale.Inside only shrinks, so a small preview keeps its own size inside
                // the 48 dp circle.
                AsyncImage(
                    model = previewUrl,
                    contentDescription = "User cover",
                    modifier = Modifier
                        .clip(CircleShape)
                        .size(48.dp),
                    placeholder = ColorPainter(color = colorResource(id = R.color.common_placeholder_color)),
                    contentScale = ContentScale.Inside,
                )
            } else {
                // The signal is remembered across recompositions, and the handler below is keyed
                // on it, so the handler stays the same lambda as long as the signal does.
                val retrySignal = rememberLottieRetrySignal()
                // Retry a failed load once the retry signal fires
                val suspendHandler: suspend (Int, Throwable) -> Boolean = remember(retrySignal) {
                    { _, _ ->
                        retrySignal.awaitRetry()
                        // Returning true after the wait asks the loader to try again; the attempt
                        // count and error are ignored.
                        true
                    }
                }
                // The composition value is null while the URL loads or after a failure; once
                // loaded, Int.MAX_VALUE iterations keep it looping, and using the URL as cache key
                // lets equal URLs reuse one composition.
                LottieAnimation(
                    rememberLottieComposition(
                        LottieCompositionSpec.Url(lottieUrl),
                        cacheKey = lottieUrl,
                        onRetry = suspendHandler
                    ).value,
                    modifier = Modifier.size(48.dp),
                    iterations = Int.MAX_VALUE,
                )
            }
        }
        Column(
            modifier = Modifier.align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // One line with an ellipsis, so a long name cannot push the award line down.
            Text(
                text = AnnotatedString.Builder().apply {
                    // The localized template takes the name as an argument, so where the name
                    // lands depends on the translation and has to be searched for.
                    val fullText = stringResource(WordingR.string.sent_to_x, toUserName)
                    append(fullText)
                    // indexOf takes the first match, so if the template wording contains the name
                    // earlier, that text gets coloured; an empty name gives index 0 and a
                    // zero-length span. For a full text of "Sent to Ann", the span covers indices
                    // 8 until 11.
                    fullText.indexOf(toUserName).let { startIndex ->
                        if (startIndex >= 0) {
                            // Only the name gets gray_01; the rest of the sentence keeps gray_04
                            // from the TextStyle below.
                            addStyle(
                                style = SpanStyle(color = colorResource(id = R.color.gray_01)),
                                start = startIndex,
                                end = startIndex + toUserName.length
                            )
                        }
                    }
                }.toAnnotatedString(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    color = colorResource(id = R.color.gray_04),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.48.sp,
                    lineHeight = 22.4.sp,
                )
            )
            // No maxLines here, so a long award name wraps onto extra lines.
            Text(
                text = awardName,
                style = TextStyle(
                    color = colorResource(id = R.color.blue_bubble),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.48.sp,
                    lineHeight = 22.4.sp,
                )
            )
        }
    }
}
