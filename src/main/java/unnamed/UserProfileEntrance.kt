/*
 * Draws a horizontal strip of up to four pill-shaped buttons (edit, chat, award, like) for a user
 * profile, always in that order. Each pill is emitted only when its show flag is true, and its tap
 * is passed to the matching callback through onTap. The composable holds no state of its own. The
 * caller supplies the flags, the liked state and the chat load state, and must recompose with new
 * values for the pills to change.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R.string

/**
 * Every callback is passed to its pill's onTap lambda. A callback whose show flag is false is
 * never wired up. Because chatState defaults to LoadState.NONE, callers that omit it get the chat
 * icon with no spinner.
 */
@Composable
fun UserProfileEntrance(
    showEdit: Boolean,
    showAward: Boolean,
    showChat: Boolean,
    showLike: Boolean,
    isLike: Boolean,
    chatState: LoadState = LoadState.NONE,
    onEditClick: () -> Unit,
    onChatClick: () -> Unit,
    onAwardClick: () -> Unit,
    onLikeClick: () -> Unit,
) {
    // A pill whose flag is false is not emitted at all, so it leaves no 8dp gap. With only chat
    // and like shown, exactly one 8dp gap separates them.
    Row(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The edit pill is light with dark content. Background comes before padding in the chain,
        // so the white circle spans the 12dp/8dp padded area rather than just the icon and text.
        if (showEdit) {
            // The row-level Top alignment is overridden per child with align(CenterVertically).
            // This keeps the 16dp icon and the 16.8sp-line text centred against each other.
            Row(
                modifier = Modifier
                    .background(Color(0xffffffff), CircleShape)
                    .onTap {
                        // The edit action is left entirely to the caller.
                        onEditClick.invoke()
                    }
                    .padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The icon is fixed at 16dp, which with 8dp top and bottom padding gives a pill
                // about 32dp tall.
                Image(
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    painter = painterResource(R.drawable.ic_edit_pencil_line),
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(Color(0xE5000000))
                )
                // Four pills repeat this same text style, changing only the colour to suit each
                // pill's background.
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = Color(0xE5000000),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    ),
                    text = stringResource(string.common_edit),
                )
            }
        }
        // The chat pill mirrors the edit pill's shape and colours but wraps its icon in a Box so
        // that a spinner can sit over it.
        if (showChat) {
            Row(
                modifier = Modifier
                    .background(Color(0xffffffff), CircleShape)
                    .onTap {
                        onChatClick.invoke()
                    }
                    .padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Box children stack, so the spinner and the icon share the TopStart corner. At
                // equal sizes they overlap exactly, and the icon stays drawn under the spinner.
                Box(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Image(
                        modifier = Modifier
                            .size(16.dp),
                        painter = painterResource(R.drawable.ic_chat_entry_16),
                        contentDescription = "",
                        colorFilter = ColorFilter.tint(Color(0xE5000000))
                    )
                    // The spinner is shown only for LOADING. Any other state leaves the bare icon
                    // and keeps the pill tappable.
                    if (chatState == LoadState.LOADING) {
                        // sizeDP is 16 to match the icon size above.
                        CpLoadingView(color = Color(0xE5000000), sizeDP = 16)
                    }
                }
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = Color(0xE5000000),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    ),
                    text = stringResource(string.common_chat),
                )
            }
        }
        // The award pill uses a dark translucent base with a light translucent layer drawn over
        // it, because later background modifiers paint on top of earlier ones. Its 150dp corner
        // radius is clamped to half the pill height, so the border outline matches the CircleShape
        // fill.
        if (showAward) {
            Row(
                modifier = Modifier
                    .then(
                        Modifier
                            .border(.75.dp, Color(0xF2FFFFFF), RoundedCornerShape(150.dp))
                            .background(Color(0x99000000), CircleShape)
                            .background(Color(0x1AFFFFFF), CircleShape)
                    )
                    .onTap {
                        // The award action is left entirely to the caller.
                        onAwardClick.invoke()
                    }
                    .padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The icon and text are tinted white so they read against the dark layered fill
                // instead of the white fill of the first two pills.
                Image(
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    painter = painterResource(R.drawable.ic_award_filled),
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(Color(0xffffffff))
                )
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = Color(0xffffffff),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    ),
                    text = stringResource(string.award),
                )
            }
        }
        // The like pill repeats the award pill's border and layering, but with a different base
        // fill.
        if (showLike) {
            Row(
                modifier = Modifier
                    .then(
                        Modifier
                            .border(.75.dp, Color(0xF2FFFFFF), RoundedCornerShape(150.dp))
                            .background(Color(0x66000000), CircleShape)
                            .background(Color(0x1AFFFFFF), CircleShape)
                    )
                    .onTap {
                        // The liked state is not flipped here. The caller must update isLike in
                        // onLikeClick for the icon and label to change.
                        onLikeClick.invoke()
                    }
                    .padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The filled vote icon marks the liked state and the outline icon marks the
                // unliked one. The choice is made during composition, so it follows isLike on
                // every recomposition.
                val painter = if (isLike) {
                    painterResource(R.drawable.ic_vote_up_fill)
                } else painterResource(R.drawable.ic_vote_up_24)
                Image(
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    painter = painter,
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(Color(0xffffffff))
                )
                // The label follows isLike in the same way as the icon, so the two always switch
                // together between liked and like.
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = Color(0xffffffff),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    ),
                    text = if (isLike) stringResource(string.common_liked) else stringResource(
                        string.common_like
                    ),
                )
            }
        }
    }
}
