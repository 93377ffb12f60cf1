/*
 * Renders one row of a history list: a round, blurred cover image with an optional online marker,
 * the user's header and a timestamp beside it, and a trailing slot holding either a sent label or
 * a reconnect button. Every value shown comes from the parameters, and the only outgoing action is
 * onReconnectClick, reached through the button when isSent is false. The middle column takes
 * whatever width the fixed 60dp avatar and the trailing slot of at least 78dp leave.
 */
package unnamed


import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * The trailing slot is chosen only by isSent, and timestamp is printed exactly as passed, with no
 * formatting.
 */
@Composable
fun WonderHistoryItem(
    id: String,
    coverUrl: String,
    name: String,
    genderIconUrl: String?,
    region: String?,
    mbti: String?,
    timestamp: String,
    isSent: Boolean,
    // 0 shows the online dot, a positive value shows the minutes badge, negative shows nothing
    onlineMin: Int = -1,
    onReconnectClick: () -> Unit
) {
    val density = LocalDensity.current

    // The Row adds 16dp padding around its children and a 16dp gap between them, and weight(1F)
    // hands the remainder to the middle column, e.g. a 360dp row gives 360 - 32 padding - 60
    // avatar - 78 trailing - 32 gaps = 158dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The Box wraps the 60dp image, so the indicator's BottomEnd alignment places it on the
        // avatar's lower-right corner, overriding the TopStart default.
        Box(
            contentAlignment = Alignment.TopStart,
            content = {
                AsyncImage(
                    model = coverUrl,
                    contentDescription = "Channel Cover",
                    modifier = Modifier
                        .size(60.dp)
                        .background(
                            shape = CircleShape,
                            color = colorResource(R.color.common_placeholder_color)
                        ).clip(CircleShape).blur(10.dp),
                    requestBuilder = {
                        applyBlur {
                            transformations(BlurTransformation(3F, 6F))
                        }
                    },
                    contentScale = ContentScale.Crop
                )

                if (onlineMin == 0) {
                    // For onlineMin == 0 this Spacer is only a 14dp green dot, ringed by a 2dp
                    // border in the content background colour so it stands apart from the avatar
                    // under it.
                    Spacer(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(14.dp)
                            .background(
                                color = colorResource(R.color.pbdgreen_04),
                                shape = CircleShape
                            )
                            .border(
                                width = 2.dp,
                                color = colorResource(R.color.content_bg),
                                shape = CircleShape
                            )
                    )
                } else if (onlineMin > 0) {
                    // For a positive count the text is the number plus "m", so onlineMin = 5
                    // renders "5m". Padding comes after background and border in the chain, so it
                    // spaces the text inside the capsule, not outside it.
                    Text(
                        text = "${onlineMin}m",
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .background(
                                shape = CircleShape,
                                color = colorResource(R.color.pbdgreen_01)
                            )
                            .border(
                                width = 2.dp,
                                color = colorResource(R.color.content_bg),
                                shape = CircleShape
                            )
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        style = TextStyle(
                            color = colorResource(R.color.pbdgreen_04),
                            lineHeight = 14.sp,
                            fontWeight = FontWeight.W600,
                            fontSize = 10.sp,
                            letterSpacing = 0.3.sp,
                        )
                    )
                }
            }
        )

        val contentHeight = remember(id) { mutableStateOf(60.dp) }
        Column(
            modifier = Modifier
                .weight(1F)
                .align(Alignment.CenterVertically)
                .onSizeChanged { contentHeight.value = with(density) { it.height.toDp() } },
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The tag list is rebuilt on each composition. With mbti = null it is empty; otherwise
            // it holds exactly one orange tag carrying the mbti text.
            UserInfoHeader(
                Modifier.fillMaxWidth(),
                id,
                name,
                genderIconUrl,
                region,
                buildList {
                    if (mbti != null) {
                        add(InfoTag(mbti, colorResource(R.color.orange_03)))
                    }
                },
                null,
                singleLine = true
            )

            Text(
                text = timestamp,
                style = TextStyle(
                    color = colorResource(R.color.gray_03),
                    lineHeight = 19.6.sp,
                    fontWeight = FontWeight.W400,
                    fontSize = 14.sp,
                    letterSpacing = 0.42.sp,
                ),
            )
        }

        // requiredSizeIn keeps this slot at least 78dp wide whichever child it shows, so toggling
        // isSent leaves the middle column's width unchanged unless a child grows past 78dp.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .requiredSizeIn(minWidth = 78.dp),
            content = {
                if (isSent) {
                    // This label has no click handler, so a sent row offers no reconnect action.
                    Text(
                        text = stringResource(WordingR.string.common_sent),
                        style = TextStyle(
                            color = colorResource(R.color.gray_03),
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight.W400,
                            fontSize = 12.sp,
                            letterSpacing = 0.36.sp,
                        ),
                        modifier = Modifier.align(Alignment.Center)
                    )
                } else {
                    // The container is transparent, so only the 1dp green border outlines the
                    // button. defaultMinSize matches the slot's 78dp minimum and sets a 28dp
                    // minimum height.
                    Button(
                        onClick = onReconnectClick,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .defaultMinSize(minWidth = 78.dp, minHeight = 28.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        border = BorderStroke(
                            width = 1.dp,
                            color = colorResource(R.color.pbdgreen_04)
                        ),
                        contentPadding = PaddingValues(
                            horizontal = 10.dp,
                            vertical = 5.dp
                        ),
                        content = ChatHistoryComposables.reconnectButtonLambda
                    )
                }
            }
        )
    }
}
