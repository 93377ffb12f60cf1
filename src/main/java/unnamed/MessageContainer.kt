/*
 * Draws one chat message row in Compose and picks a layout by whether the message is the user's
 * own. Other people's messages get an avatar on the left, an optional name badge with medal and
 * group-role labels, and content that may carry a translate button. Own messages sit on the right,
 * with a sync-status or read-receipt mark at the bottom end. MessageContainerContent works out
 * what the message replies to, chooses the bubble shape and colour, and draws the reaction pills.
 * MessageContent draws the reply strip and then chooses the body renderer by contentType.
 */
package unnamed

import coil.compose.AsyncImage

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.getstream.chat.android.models.SyncStatus
import pdb.app.base.R
import pdb.app.common.UserContext
import pdb.app.wording.R as WordingR
import unnamed.MessageComponents.MessageData
import pdb.app.im.api.models.GroupRole

/**
 * Handles tap, double-tap and long-press over the full row width in both branches, so touches
 * outside the bubble still reach the callbacks. Translation inputs are used only for other
 * people's messages; own messages never show the switcher.
 */
@Composable
fun MessageContainer(
    msg: MessageData,
    translateState: () -> LoadState,
    showTranslateCoins: Boolean,
    translateNeedCoin: Int,
    onLongPress: (Offset) -> Unit,
    onDoubleTap: () -> Unit,
    onAvatarClick: () -> Unit,
    onTab: () -> Unit,
    onRequestTranslate: () -> Unit,
) {
    // The false branch lays the avatar and content side by side in a Row. The true branch stacks
    // the content and status marks in a Box so they can overlap at the bottom end.
    when(msg.isMine){
        false ->{
            Row(
                modifier = Modifier.fillMaxWidth()
                    .pointerInput(msg.message.id) {
                        // The pointerInput block is keyed on the message id, so the gesture
                        // detector restarts when the row is reused for another message. The
                        // long-press offset is the press position within this row.
                        detectTapGestures(
                            onDoubleTap = {
                                onDoubleTap()
                            },
                            onLongPress = {
                                onLongPress(it)
                            },
                            onTap = {
                                onTab()
                            }
                        )
                    },
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ){
                // The avatar is aligned to the row bottom, so it lines up with the last line of
                // the content column. When blurAvatar is set, the modifier blurs by 10dp and the
                // request builder also calls applyBlur. Otherwise the blur radius is 0dp.
                AsyncImage(
                    model = msg.message.user.image,
                    contentDescription = "",
                    modifier = Modifier.padding(start = 12.dp, bottom = 8.dp).size(40.dp).clip(CircleShape)
                        .blur(if (msg.blurAvatar) 10.dp else 0.dp)
                        .align(Alignment.Bottom)
                        .appClickable { onAvatarClick() },
                    requestBuilder = {
                        if (msg.blurAvatar) {
                            applyBlur { }
                        }
                    }
                )
                // When the name is hidden, the content goes straight beside the avatar with no
                // badge above it.
                if(msg.showUserName){
                    val context = LocalContext.current
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ){ //消息框
                        // A null medal adds no medal label.
                        val medalIcon = msg.message.user.medalName()
                        val userRole = msg.memberRole
                        UsernameNameBadge(
                            modifier = Modifier.padding(start = 12.dp, bottom = 2.dp),
                            id = msg.message.id,
                            name = msg.message.user.name,
                            genderIconUrl = null,
                            region = null,
                            endIcons = null,
                            labels = remember(msg.message.id, medalIcon, userRole) {
                                // Labels keep a fixed order, medal first and role second. For
                                // example, an admin with a medal gets two labels: the medal text
                                // in orange, then the admin tag.
                                buildList {
                                    if (medalIcon != null) {
                                        add(
                                            ColoredText(
                                                text = medalIcon,
                                                textColor = context.getColorCompat(
                                                    R.color.orange_03
                                                ).toComposeColor()
                                            )
                                        )
                                    } // 勋章
                                    // The role is compared against the role values of
                                    // GroupRole.Admin and GroupRole.Mod. Any other value, null
                                    // included, adds no role label.
                                    when(userRole){ // 组内角色标识
                                        // The admin label is drawn as content-background text on a
                                        // filled green background. The mod label below uses green
                                        // text only, with no background.
                                        GroupRole.Admin.role -> {
                                            val text = context.getString(WordingR.string.admin)
                                            val textColor =
                                                context.getColorCompat(R.color.content_bg).toComposeColor()
                                            val bgColor =
                                                context.getColorCompat(
                                                    R.color.pbdgreen_04
                                                ).toComposeColor()
                                            add(ColoredText(text, textColor, bgColor))
                                        }
                                        GroupRole.Mod.role -> {
                                            val text =
                                                context.getString(WordingR.string.chat_group_mod_role)
                                            val textColor = context.getColorCompat(
                                                R.color.pbdgreen_04
                                            ).toComposeColor()
                                            add(ColoredText(text = text, textColor = textColor))
                                        }
                                    }
                                }
                            },
                            nameStyle = TextStyle(
                                color = colorResource(R.color.gray_03),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                lineHeight = 16.8.sp,
                                letterSpacing = 0.24.sp,
                            )
                        )
                        // The badge sits above the content inside one column, so the content
                        // starts under the name.
                        MessageContainerContentWithTranslate(
                            msg, translateState, showTranslateCoins, translateNeedCoin, onLongPress, onRequestTranslate)
                    }
                }else{
                    // This is the same content call as the badge path, placed right after the
                    // avatar.
                    MessageContainerContentWithTranslate(
                        msg, translateState, showTranslateCoins, translateNeedCoin, onLongPress, onRequestTranslate)
                }
            }
        }
        // Own messages have no avatar or name badge. The Box lets the status marks be drawn over
        // the bottom-end corner.
        true -> {
            Box(
                Modifier.fillMaxWidth()
                    .pointerInput(msg.message.id) {
                        detectTapGestures(
                            onDoubleTap = {
                                onDoubleTap()
                            },
                            onLongPress = {
                                onLongPress(it)
                            },
                            onTap = {
                                onTab()
                            }
                        )
                    },
                contentAlignment = Alignment.TopStart
            ){
                // The content is pinned to the top end and takes that fraction of the row width.
                // It is padded 12dp from the end and 8dp from the bottom.
                MessageContainerContent(
                    modifier = Modifier.align(Alignment.TopEnd)
                        .fillMaxWidth(0.76175547f)
                        .padding(end = 12.dp, bottom = 8.dp),
                    msg, onLongPress)
                // The status mark depends on syncStatus. IN_PROGRESS and AWAITING_ATTACHMENTS show
                // a small 12 spinner, FAILED_PERMANENTLY shows the error icon, and every other
                // status shows nothing.
                when(msg.syncStatus){
                    SyncStatus.IN_PROGRESS,
                    SyncStatus.AWAITING_ATTACHMENTS ->
                        CpLoadingView(
                            Modifier.align(Alignment.BottomEnd)
                                .padding(end = 8.dp).offset(y = (-4).dp), color = colorResource(R.color.gray_02), sizeDP = 12
                        )
                    // The error icon uses the same alignment, padding and offset as the spinner,
                    // so it takes the same spot.
                    SyncStatus.FAILED_PERMANENTLY ->{
                        Image(
                            painter = painterResource(R.drawable.ic_chat_error),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.BottomEnd)
                                .padding(end = 8.dp).offset(y = (-4).dp)
                        )
                    }
                    else -> {}
                }

                // The reader's avatar is placed at the same bottom-end spot as the status mark.
                // Because it is drawn after that mark, it lies on top if both are present.
                msg.readByUser?.let { user ->
                    AsyncImage(
                        model = user.image,
                        contentDescription = "",
                        modifier = Modifier.align(Alignment.BottomEnd)
                            .padding(end = 8.dp).offset(y = (-4).dp)
                            .size(12.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                        placeholder = ColorPainter(colorResource(R.color.gray_06))
                    )
                }
            }
        }
    }
}

/** What a message replies to or quotes, drawn above its content. */
private data class ReplyInfo(val imageUrl: String?, val authorName: String?, val text: String?)

/**
 * Draws one message with an optional reply strip inside a shaped bubble, then wraps any reactions
 * beneath it. Both the bubble and the reactions are aligned to the end for own messages and to the
 * start for others.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MessageContainerContent(
    modifier: Modifier = Modifier,
    msg: MessageData,
    onLongPress: (Offset) -> Unit,
){
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ){
        val context = LocalContext.current
        // The key joins the message id and the reply target's id. Kotlin renders a null id as
        // text, so the key changes whenever the reply target or the message changes.
        val replyKey = msg.message.id + msg.message.replyTo?.id + "reply"
        // Reply info is recomputed only when replyKey changes. Changes to attachments or extra
        // data under the same key keep the earlier result.
        val replyInfo = remember(replyKey) {
            val replyTo = msg.message.replyTo
            // There is a fixed order of precedence. A real replyTo message wins. Without one, the
            // first quote attachment's extra data is used. Failing that, a referType of
            // "normalRefer" uses the message's own extra data. Otherwise there is no reply info.
            if (replyTo == null) {
                msg.message.attachments.firstOrNull { it.isQuoteAttachment() }?.let {
                        attachment ->
                    ReplyInfo(
                        imageUrl = attachment.extraData["planeImageUrl"] as? String,
                        authorName = attachment.extraData["fromUsername"] as? String,
                        text = attachment.extraData["content"] as? String
                    )
                } ?: if (msg.message.referType()?.takeIf { it == "normalRefer" } != null) {
                    // A normal refer never has a thumbnail, so imageUrl is null.
                    ReplyInfo(null,
                        authorName = msg.message.extraData["normalReferTitle"] as? String,
                        text = msg.message.extraData["normalReferContent"] as? String,)
                } else null
            } else {
                // The thumbnail comes from the first attachment of the replied message, if it has
                // one. For image messages the reply text is replaced by a fixed marker string, not
                // the message text.
                ReplyInfo(
                    imageUrl = replyTo.attachments.firstOrNull()?.imageUrl,
                    authorName = replyTo.user.name,
                    text = if (replyTo.isImageMessage()) "\uD83D\uDCF7" else replyTo.text
                )
            }
        }
        // RoundedCornerShape takes corners in the order top-start, top-end, bottom-end,
        // bottom-start. Own bubbles keep a 4dp bottom-end corner, and their top-end corner is 18dp
        // only for the first message in a group. Other people's bubbles mirror this on the start
        // side.
        val shape = remember(msg.isMine, msg.isFirstInGroup) {
            if (msg.isMine) {
                RoundedCornerShape(
                    18.dp,
                    if (msg.isFirstInGroup) 18.dp else 4.dp,
                    4.dp,
                    18.dp
                )
            } else {
                RoundedCornerShape(
                    (if (msg.isFirstInGroup) 18 else 4).dp,
                    18.dp,
                    18.dp,
                    4.dp
                )
            }
        }
        // some content types are drawn without a bubble
        val bubbleColor = remember(
            msg.contentType,
            msg.message.replyMessageId,
            replyInfo,
            msg.message.attachments,
            msg.emojiCount
        ) {
            // The first matching branch wins. Content types 2, 4 and 5 are always transparent.
            // Type 1 is transparent only with no reply id and no quote attachment. Any message
            // with emojiCount above 0 and no reply info is transparent. For example, a text
            // message with emojiCount 3 and no reply gets no bubble, but the same message with a
            // reply gets the bubble colour.
            when {
                msg.contentType == 2 || msg.contentType == 4 || msg.contentType == 5 -> Color.Transparent
                msg.contentType == 1 && msg.message.replyMessageId.isNullOrEmpty()
                        && msg.message.attachments.none { it.isQuoteAttachment() } -> Color.Transparent
                (msg.emojiCount ?: 0) > 0 && replyInfo == null -> Color.Transparent
                // Messages that still have a bubble use the bubble colour when they are the user's
                // own and the content background otherwise.
                msg.isMine -> context.getColorCompat(R.color.bubble).toComposeColor()
                else -> context.getColorCompat(R.color.content_bg).toComposeColor()
            }
        }
        // The background goes on the inner column, so the bubble wraps the reply strip and body
        // together but not the reactions below.
        Column(
            Modifier.background(bubbleColor, shape)
                .align(if (msg.isMine) Alignment.End else Alignment.Start)
        ) {
            MessageContent(msg, replyInfo, onLongPress)
        }
        // A null reactions list and an empty one both draw no reaction row.
        msg.reactions?.let { reactions ->
            if (reactions.isNotEmpty()) {
                FlowRow(
                    Modifier.align(if (msg.isMine) Alignment.End else Alignment.Start)
                        .padding(top = 4.dp)
                ) {
                    // Each reaction becomes its own circular pill. FlowRow wraps the pills onto
                    // new lines when they overflow the width.
                    for (reaction in reactions) {
                        Row(
                            Modifier.background(colorResource(R.color.content_bg), CircleShape)
                                .padding(2.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // Each reaction is drawn by its image, or by its emoji when it has none.
                            val image = reaction.image
                            if (image != null) AsyncImage(
                                model = image,
                                contentDescription = "",
                                modifier = Modifier.size(12.dp),
                                contentScale = ContentScale.Inside,
                                placeholder = ColorPainter(colorResource(R.color.window_bg))
                            ) else Text(text = reaction.defaultImage, fontSize = 10.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps MessageContainerContent with a translate switcher when the message can be translated.
 * Whether the switcher shows a loading spinner is read from translateState during composition.
 */
@Composable
fun MessageContainerContentWithTranslate(
    msg: MessageData,
    translateState: () -> LoadState,
    showTranslateCoins: Boolean,
    translateNeedCoin: Int,
    onLongPress: (Offset) -> Unit,
    onRequestTranslate: () -> Unit,
){
    // Without translation, the content takes a fixed fraction of the width with 8dp bottom padding
    // and no switcher.
    when (msg.canTranslate) { // If translate available
        true -> { // Show the message with a translate button beside it
            BoxWithConstraints(modifier = Modifier.padding(bottom = 8.dp)) {
                // Caps the bubble at 243/319 of the measured width, leaving room for the switcher;
                // a 319dp maxWidth gives 243dp. remember is keyed on maxWidth, so the cap follows
                // later constraint changes.
                val maxWidthTranslate = remember(maxWidth) { maxWidth * 243 / 319f }
                // The switcher follows the capped content in the row, so it sits just past the
                // bubble's end instead of at the far edge.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    MessageContainerContent(
                        modifier = Modifier.widthIn(max = maxWidthTranslate),
                        msg, onLongPress
                    )
                    // The switcher is aligned to the row bottom. Its bottom padding is 25dp when
                    // the message has any reaction counts and 5dp otherwise, so it sits higher
                    // when reactions are present.
                    Box(
                        modifier = Modifier.padding(
                            start = 8.dp,
                            bottom = if (msg.message.reactionCounts.isNotEmpty()) 25.dp
                            else 5.dp
                        ).align(Alignment.Bottom)
                    ) {
                        // The whole circular switcher triggers onRequestTranslate. The coin count
                        // is passed as a lambda that turns translateNeedCoin into text.
                        TranslateSwitcher(
                            modifier = Modifier.appClickable(onRequestTranslate)
                                .background(colorResource(R.color.content_bg), CircleShape)
                                .padding(6.dp),
                            showCoin = showTranslateCoins,
                            coinProvider = { translateNeedCoin.toString() }
                        )
                        // While the state is LOADING, a 16 spinner is centred over the switcher.
                        // Any other state shows the switcher alone.
                        if (translateState() == LoadState.LOADING) {
                            CpLoadingView(
                                modifier = Modifier.align(Alignment.Center),
                                color = colorResource(R.color.gray_01), sizeDP = 16
                            )
                        }
                    }
                }
            }
        }
        // The fraction-width and bottom-padding modifier is built here because the translate path
        // supplies its own width cap and padding.
        false -> {
            MessageContainerContent(
                modifier = Modifier.fillMaxWidth(0.76175547f).padding(bottom = 8.dp),
                msg, onLongPress
            )
        }
    }
}

/**
 * Draws the inside of the bubble: a reply strip when replyInfo is non-null, then a body chosen by
 * contentType. Unmatched content types draw only the strip, if any.
 */
@Composable
private fun MessageContent(
    msg: MessageData,
    replyInfo: ReplyInfo?,
    onLongPress: (Offset) -> Unit
){
    // reply
    replyInfo?.let { (imageUrl, authorName, text) ->
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The measured height starts at 0, so on the first frame the bar has no height.
            // onSizeChanged then stores the column height, which recomposes the bar at that
            // height.
            var titleHeightPx by remember { mutableIntStateOf(0) }
            // Own messages use the near-white colour for reply text and the bar. Others use the
            // gray colour.
            val replyColor = if (msg.isMine) colorResource(R.color.solid_white_98)
            else colorResource(R.color.gray_01)
            // bar as high as the reply's text column
            Spacer(
                Modifier.width(2.dp).height(titleHeightPx.pxToDp())
                    .background(replyColor, CircleShape)
            )
            // This column's measured height drives the bar. If neither the author name nor the
            // text is present, the column is empty and the bar stays at zero height.
            Column(
                Modifier.onSizeChanged {
                    titleHeightPx = it.height
                }
            ) {
                // The author name is kept to one ellipsised line.
                if (authorName != null) {
                    Text(
                        text = authorName,
                        color = replyColor,
                        fontSize = 12.sp,
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The quoted text uses the reply colour at 60% alpha and is also kept to one
                // ellipsised line.
                if (text != null) {
                    Text(
                        text = text,
                        color = replyColor.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // The 36dp thumbnail is drawn only when there is an image URL. Its placeholder is the
            // reply colour at 5% alpha.
            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = "",
                    modifier = Modifier.size(36.dp).clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop,
                    placeholder = ColorPainter(replyColor.copy(alpha = 0.05f))
                )
            }
        }
    }

    // Content types chosen here must match those MessageContainerContent treats as bubble-less, or
    // the body will be drawn with the wrong background.
    when(msg.contentType){
        0 -> { // text
            // A deleted message shows the fixed deleted-message string in place of its text.
            val text = if (msg.message.isDeleted()) stringResource(WordingR.string.chat_message_was_deleted)
            else msg.message.text
            TextMessage(
                text = text, i18n = when(msg.showTranslation){
                    true -> msg.translatedText ?: msg.message.getTranslatedText()
                    else -> null
                },
                textSize = (msg.emojiCount?.run {
                    getEmojiSize(this)
                } ?: getEmojiSizeForMessage(msg.message)).sp,
                color = if (msg.isMine) colorResource(R.color.solid_white_98)
                else colorResource(R.color.gray_02)
            )
        }
        // Images are drawn by ImageMessage from the whole MessageData.
        1 -> ImageMessage(msg)
        // Only the first link-preview attachment is shown. With none, nothing is drawn. isLTR is
        // true for other people's messages.
        2 -> msg.message.attachments.firstOrNull { it.isLinkPreview() }
            ?.let {
                    attachment -> LinkMessage(
                id = msg.message.id,
                coverModel = attachment.imageUrl,
                title = attachment.title,
                desc = attachment.text,
                contentText = msg.message.text,
                isLTR = !msg.isMine
            )
            }
        // Only the first audio attachment is played. A missing asset URL stays null instead of
        // being parsed, and a missing duration becomes 0.
        3 -> msg.message.attachments.firstOrNull { it.isAudio() }
            ?.let { attachment ->
                AudioMessage(
                    messageId = msg.message.id,
                    isMine = msg.isMine,
                    assetUrl = attachment.assetUrl?.let {
                        // Uri.parse is applied only when assetUrl is non-null.
                        Uri.parse(it)
                    },
                    duration = attachment.getDuration() ?: 0f,
                    onLongPress = { onLongPress(Offset.Zero) }
                )
            }
        // Music details come from message extra data. The cover falls back to the bundled music
        // drawable when no album cover is stored.
        4 -> MusicMessage(
                id = msg.message.id,
                coverModel = msg.message.getExtra("albumCover") ?: R.drawable.ic_music_with_circle,
                previewURL = msg.message.getExtra("previewURL"),
                title = msg.message.getExtra("title"),
                desc = msg.message.getExtra("artistName"),
                isLTR = !msg.isMine)
        // If the award cannot be parsed, nothing is drawn. The third argument is true when the
        // award recipient is the current user.
        5 -> msg.message.parseAwardMessage()?.let { award ->
                AwardedMessage(
                    award.toUser.username, award.award.name,
                    UserContext.isCurrentUser(award.toUser.id),
                    msg.isMine, award.award.lottie, award.award.preview)
            }
        // A missing picture URL or title becomes an empty string. Content and footer are passed
        // through as returned.
        2147483637 -> GroupInvite( // group invitation
                getGroupChatInvitationPicUrl(msg.message) ?: "",
                getGroupChatInvitationTitle(msg.message) ?: "",
                getGroupChatInvitationContent(msg.message),
                getGroupChatInvitationFooter(msg.message),
                isLTR = !msg.isMine
            )
        // Unsupported types show a fixed notice at 16sp, coloured the same way as ordinary text
        // messages.
        2147483646 -> TextMessage( // unsupported message
            text = stringResource(WordingR.string.inbox_unknown_message),
            i18n = null, textSize = 16.sp,
            color =
                if(msg.isMine) colorResource(R.color.solid_white_98)
                else colorResource(R.color.gray_02)
        )
        else -> {}
    }
}
