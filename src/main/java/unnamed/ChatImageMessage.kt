/*
 * Renders image chat messages with Compose. ImageMessage picks or builds an Attachment, sizes it
 * with imageSizeFor and picks a corner shape from the message's reply, sender and group-position
 * flags. It then hands these to ChatImageMessage, which draws the image through Coil's AsyncImage,
 * an optional Giphy badge and an optional caption. Sizes travel as plain Ints from imageSizeFor
 * and become Dp only inside ChatImageMessage through DensityHelper.toDp.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.getstream.chat.android.models.Attachment
import unnamed.DensityHelper
import unnamed.DensityUtils
import pdb.app.base.R
import pdb.app.chat.message.*

@Composable
fun ChatImageMessage(
    imageModel: Any,
    width: Int,
    height: Int,
    isGiphy: Boolean = false,
    extraText: String? = null,
    extraTextFontSize: TextUnit = 16.sp,
    extraTextNeedBg: Boolean = extraTextFontSize == 16.sp,
    isLTR: Boolean = false,
    imageCorner: () -> RoundedCornerShape,
) {
    Box(contentAlignment = Alignment.TopStart) {
        // The image box hugs the start side when isLTR is true and the end side otherwise, with an
        // 8dp gap on that side. ImageMessage sets isLTR for messages that are not the user's own.
        Box(
            modifier = Modifier
                .align(if (isLTR) Alignment.TopStart else Alignment.TopEnd)
                .padding(start = if (isLTR) 8.dp else 0.dp, end = if (isLTR) 0.dp else 8.dp)
        ) {
            // The same shape is used for both the background and the clip, so the placeholder tile
            // has the same corners as the loaded image.
            val shape = imageCorner()
            // Placeholder and error both paint content_bg, so a failed or pending load still fills
            // the full computed size.
            AsyncImage(
                model = imageModel,
                contentDescription = "",
                modifier = Modifier
                    .background(colorResource(R.color.content_bg), shape)
                    .clip(shape)
                    .size(
                        width = DensityHelper.toDp(width),
                        height = DensityHelper.toDp(height)
                    ),
                placeholder = ColorPainter(colorResource(R.color.content_bg)),
                error = ColorPainter(colorResource(R.color.content_bg)),
                contentScale = ContentScale.Crop,
            )

            // The badge sits in the bottom-end corner of the image box, so it lies over the image.
            if (isGiphy) {
                Image(
                    painter = painterResource(R.drawable.img_power_by_giphy),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 6.dp, bottom = 8.dp),
                )
            }
        }

        if (extraText != null) {
            // RoundedCornerShape takes topStart, topEnd, bottomEnd, bottomStart, so the 4dp tail
            // is bottom-end for the user's own messages and bottom-start for others.
            val shape = if (extraTextNeedBg) {
                if (!isLTR) RoundedCornerShape(18.dp, 18.dp, 4.dp, 18.dp)
                else RoundedCornerShape(18.dp, 18.dp, 18.dp, 4.dp)
            } else RoundedCornerShape(0.dp)
            // With a background, the top padding is the image height minus 8dp, so the bubble
            // hangs below the image and overlaps it by 8dp. Without one, there is no padding and
            // the text sits over the image's bottom edge.
            Box(
                modifier = Modifier
                    .padding(top = if (extraTextNeedBg) DensityHelper.toDp(height) - 8.dp else 0.dp)
                    .background(
                        if (extraTextNeedBg) if (isLTR) colorResource(R.color.content_bg) else colorResource(R.color.bubble) else Color.Transparent,
                        shape
                    )
                    .align(if (isLTR) Alignment.BottomStart else Alignment.BottomEnd)
            ) {
                Text(
                    text = extraText,
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .align(Alignment.BottomEnd),
                    color = if (isLTR) colorResource(R.color.gray_02) else colorResource(R.color.solid_white_98),
                    fontSize = extraTextFontSize,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Composable
fun ImageMessage(data: MessageData) {

    val isIrlAvatarM = data.message.isIrlAvatar
    // Only messages whose custom type is "irlMessage" take the irl branches below.
    val isIrlMessageM = data.message.getCustomMessageType() == "irlMessage"

    // Non-irl messages use their first image attachment, or null. Irl avatars get a square size
    // from DensityUtils.dpToPx(120). Other irl messages get a nominal 16 by 9 size.
    val attachment =
        if (isIrlMessageM.not()) data.message.attachments.firstOrNull { it.isImageAttachment() }
        else if (isIrlAvatarM) {
            val url = data.message.irlImageUrl
            val height = DensityUtils.dpToPx(120)
            val width = DensityUtils.dpToPx(120)
            Attachment(imageUrl = url, originalWidth = width, originalHeight = height)
        } else {
            val url = data.message.irlImageUrl
            // A ratio of 16/9 ≈ 1.78 matches no branch in imageSizeFor. With a 1000px screen it
            // keeps the 600 by 400 base box.
            Attachment(imageUrl = url, originalWidth = 16, originalHeight = 9)
        }
    // A null attachment gives 1 by 1, ratio 1, which becomes a square: 400 by 400 on a 1000px
    // screen.
    val (width, height) = remember(
        attachment?.getOriginalWidth(),
        attachment?.getOriginalHeight()
    ) {
        imageSizeFor(
            attachment?.getOriginalWidth() ?: 1,
            attachment?.getOriginalHeight() ?: 1
        )
    }
    // A pending upload wins over the URL. An empty URL counts as missing, and the last fallback is
    // the content_bg resource id.
    val imageModel =
        attachment?.upload ?: attachment?.imageUrl?.takeIf { it.isNotEmpty() } ?: R.color.content_bg
    val isGiphy = attachment?.isGiphy() == true
    val extraText = data.message.getIrlText()
    // Any size other than 16.sp turns off the caption background through extraTextNeedBg's
    // default.
    val extraFontSize =
        if (data.message.irlSource != "vote") 16.sp else {
            val emoji = data.message.irlEmoji
            if (emoji.isNullOrEmpty()) 16.sp
            else getEmojiSize(1).sp
        }
    ChatImageMessage(
        imageModel = imageModel,
        width = width,
        height = height,
        isGiphy = isGiphy,
        extraText = extraText,
        extraTextFontSize = extraFontSize,
        isLTR = data.isMine.not(),
        imageCorner = {
            when {
                // Avatars are circular whoever sent them.
                isIrlAvatarM -> CircleShape

                // Replies and paper-plane messages keep square top corners, with the 4dp tail on
                // the sender's side.
                data.message.isReply()
                        || data.message.attachments.any { it.isPaperPlane() } ->
                    if (data.isMine) RoundedCornerShape(0.dp, 0.dp, 4.dp, 18.dp)
                    else RoundedCornerShape(0.dp, 0.dp, 18.dp, 4.dp)

                // Own messages round the top-end corner fully only when isFirst, so consecutive
                // messages look joined.
                data.isMine -> RoundedCornerShape(
                    18.dp,
                    if (data.isFirst) 18.dp else 4.dp,
                    4.dp,
                    18.dp
                )

                else -> RoundedCornerShape(
                    if (data.isFirst) 18.dp else 4.dp,
                    18.dp,
                    18.dp,
                    4.dp
                )
            }
        }
    )
}

/**
 * Fits an image of the given size into a box based on 60% of the screen width,
 * keeping roughly the image's aspect ratio.
 */
fun imageSizeFor(
    width: Int,
    height: Int,
): Pair<Int, Int> {
    val ratio = width.toFloat() / height.toFloat()
    // The base box is 60% of the screen width at 3:2, for example 600 by 400 on a 1000px screen.
    // Ratios above 3/2 match no branch and keep it.
    var realWidth = (getScreenWidth() * 0.6).toInt()
    var realHeight = realWidth * 2 / 3
    when {
        // Ratio 1 lands here first. Ratio 0.8 gives a width of 400 and a height of 400 / 0.8 =
        // 500.
        ratio in (2f / 3f)..1f -> {
            val t = realHeight
            realHeight = (realHeight / ratio).toInt()
            realWidth = t
        }

        // Height stays 400, so ratio 1.2 gives a width of 480.
        ratio in 1f..(3f / 2f) -> {
            realWidth = (realHeight * ratio).toInt()
        }

        // Images narrower than 2:3 get the base box turned portrait, for example 400 by 600.
        ratio < 2f / 3f -> {
            val t = realWidth
            realWidth = realHeight
            realHeight = t
        }

        // only reached when the ratio is NaN
        !(ratio > 3f / 2f) -> {
            realWidth = realHeight
        }
    }
    return Pair(realWidth, realHeight)
}
