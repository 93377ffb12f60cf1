/*
 * Shows an incoming instant chat request as a card drawn with Compose inside a classic Android
 * View. The card has a blurred, rotating cover backdrop, avatar, gender and age, an online badge,
 * region, mbti and a compatibility ring, plus an accept button. All display data lives in one
 * Compose state value, and every change to `state` recomposes the card. The card is visible only
 * while `shown` is true and `chatActive` is false, and `checkChatActivity` sets `chatActive` from
 * the current activity. Taps reach the reject and accept handlers both through a geometric hit
 * test in `dispatchTouchEvent` and through Compose clickables, and each handler acts only while
 * `shown` is still true.
 */
package pdb.app.chat.instant

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import kotlin.math.abs
import kotlin.math.sqrt
import pdb.app.base.R
import pdb.app.base.ui.BottomAction
import pdb.app.chat.ChatActivity
import pdb.app.common.R as CommonR
import pdb.app.repo.user.CompatibilityRelation
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR
import unnamed.ChatCheckable
import unnamed.ChatHostActivity
import unnamed.InstantRequestState
import unnamed.RemoteImage
import unnamed.argbColor
import unnamed.capitalizeFirst
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.logEvent
import unnamed.noIndicationClickable
import unnamed.numberDpToPx
import unnamed.rgbaColor
import unnamed.screenWidth
import unnamed.topActivity

/**
 * A ComposeView host for the request card that also implements the chat check from
 * `ChatCheckable`, so the card can hide itself while a chat screen is on top.
 */
class InstantRequestView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : AbstractComposeView(context, attributeSet, style), ChatCheckable {

    /**
     * Backed by Compose `mutableStateOf`, so reading it inside `Content` subscribes the
     * composition and any write triggers recomposition.
     */
    private val stateHolder = mutableStateOf(InstantRequestState())

    /**
     * Each write replaces the whole value, so callers change single fields through `copy` on the
     * current state.
     */
    var state: InstantRequestState
        get() = stateHolder.value
        set(value) { stateHolder.value = value }

    /**
     * Invoked only from `onAcceptClicked`, after the card has been hidden, and only if the card
     * was shown at the time.
     */
    var onChatClick: (() -> Unit)? = null

    init {
        // The composition is disposed when the view leaves the window, so remembered values such
        // as the drag offset and the rotation animation start fresh after it is attached again.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
    }

    // AbstractComposeView
    @Composable
    override fun Content() {

        // With no user the composition emits nothing, so the card cannot appear even when `shown`
        // is true.
        val user = state.user ?: return

        // Both flags must allow it: setting `chatActive` to true slides the card out even while
        // `shown` stays true, and clearing it again slides the card back in.
        AnimatedVisibility(
            visible = state.shown && !state.chatActive,
            enter = slideInVertically(),
            exit = slideOutVertically()
        ) {

            UserCardContent(user = user)

        }
    }

    // ChatCheckable
    override fun checkChatActivity(activity: Activity): Boolean {
        // True for the chat screen, the waiting screen, or a host activity that is currently
        // showing chat.
        return (activity is ChatActivity ||
                activity is InstantChatWaitingActivity ||
                (activity is ChatHostActivity && activity.isChatShowing())).also {
            // The result is written on every call, so a later call with a non-chat activity clears
            // `chatActive` and shows the card again if `shown` is still set.
            state = state.copy(chatActive = it)
            // The tracker is paused only when a chat screen is active, and the call passes `silent
            // = true`.
            if (it) { InstantChatTracker.pause(silent = true) }
        }
    }

    // Touch tracking
    private var touchDownX: Float = 0f
    /**
     * Raw down position in view pixels; a vertical drag on the card resets it to 0 so that the
     * release does not count as a tap.
     */
    private var touchDownY: Float = 0f
    /**
     * Maximum finger movement, in pixels, between down and up for the gesture to still count as a
     * tap.
     */
    private var touchSlop: Int = dpToPx(10)

    // A tap near the top-right corner rejects the request, a tap on the bottom button area accepts it.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hit-tests on the down position when the release stays within `touchSlop` on both axes.
        // If `dpToPx(70)` gives 210 px on an 1080 px wide view, then a tap at x=900, y=150 falls
        // in the 870–1080 px band and, if y is below `dpToPx(66)`, rejects. Otherwise a tap whose
        // y lies between `measuredHeight - dpToPx(76)` and `measuredHeight - dpToPx(24)` accepts.
        val action = ev?.action
        when {
            ev != null && action == MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
            }
            ev != null && action == MotionEvent.ACTION_UP -> {
                if (abs(touchDownX - ev.x) < touchSlop && abs(touchDownY - ev.y) < touchSlop) {
                    val left = measuredWidth - dpToPx(70)
                    val right = measuredWidth
                    if (left <= touchDownX.toInt() && touchDownX.toInt() <= right && touchDownY < dpToPx(66)) {
                        // `post` runs the handler after this dispatch finishes, so the state
                        // change does not happen in the middle of delivering the event to the
                        // Compose children.
                        post { onRejectClicked(this) }
                    }
                    else if (touchDownY > measuredHeight - dpToPx(76) && touchDownY < measuredHeight - dpToPx(24)) {
                        post { onAcceptClicked(this) }
                    }
                }
            }
        }
        // The event is always passed on, so the Compose clickables receive the same tap and may
        // call the same handler again; the `shown` check turns that second call into a no-op.
        return super.dispatchTouchEvent(ev)
    }

    // ComposeView
    @Composable
    private fun UserCardContent(user: UserItem) {
        // Vertical drag offset in pixels, kept across recompositions and not bounded, so the card
        // can be dragged off screen.
        var offsetY by remember { mutableFloatStateOf(0f) }

        // One full turn every 8000 ms at constant speed, restarting without pause, used to spin
        // the blurred cover.
        val infiniteTransition = rememberInfiniteTransition(label = "coverInfinity")
        val rotate by infiniteTransition.animateFloat(
            initialValue = 0f, targetValue = 360f, label = "rotate",
            animationSpec = infiniteRepeatable(animation = tween(8000, easing = LinearEasing)))

        // `offset` comes before padding and clip, so the padded, rounded and semi-transparent
        // background all move together with the drag.
        val modifier = Modifier
            .fillMaxWidth()
            .offset { IntOffset(0, offsetY.toInt()) }
            .padding(horizontal = 24.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(colorResource(R.color.content_bg)
                .copy(alpha = 0.8f)).pointerInput(Unit) {

            // Each drag step moves the card by `dragAmount`. Zeroing `touchDownY` makes the
            // up-event slop test fail unless the finger lifts within `touchSlop` of the top edge,
            // so the end of a drag is not handled as a tap.
            detectVerticalDragGestures(
                onDragStart = {},
                onDragEnd = {},
                onDragCancel = {},
                onVerticalDrag = {
                        _, dragAmount ->
                    offsetY += dragAmount
                    touchDownY = 0f
                }
            )

        }

        Box(modifier = modifier) {
            // The backdrop is rotated first, then scaled by a factor built from the screen width
            // and two converted constants. The factor is clamped to at least 1, so the image never
            // shrinks below its 280 dp frame, and the 40 dp blur turns it into a soft wash of
            // color.
            val coverUrl = user.coverUrl()
            RemoteImage(coverUrl, contentDescription = "url",
                modifier = Modifier
                    .fillMaxWidth()
                    .rotate(rotate)
                    .scale(
                        (sqrt(
                            (screenWidth * screenWidth).toFloat() + numberDpToPx(78400)
                        ) / numberDpToPx(280)).coerceAtLeast(1f)
                    )
                    .height(280.dp)
                    .blur(40.dp),
                error = ColorPainter(colorResource(R.color.solid_whitetrans_50)),
                onSuccess = {},
                contentScale = ContentScale.Crop)

            // Two translucent layers, one white and one black, sit over the 280 dp backdrop to
            // even out its brightness under the text.
            Spacer(Modifier.fillMaxWidth().height(280.dp).background(Color.White.copy(alpha = 0.2f)))
            Spacer(Modifier.fillMaxWidth().height(280.dp).background(Color.Black.copy(alpha = 0.05f)))

            // The settings icon opens the turn-off sheet and, unlike the close button, has no
            // matching region in `dispatchTouchEvent`.
            Row(Modifier.padding(24.dp).noIndicationClickable { showActionSheet() }) {
                Image(painter = painterResource(R.drawable.ic_setting_v2), contentDescription = "wonder_setting",
                    modifier = Modifier.size(28.dp).align(Alignment.CenterVertically),
                    contentScale = ContentScale.FillBounds, colorFilter = ColorFilter.tint(Color(0x99FFFFFF)))
            }

            // The close button's Compose click and the top-right region in `dispatchTouchEvent`
            // both lead to `onRejectClicked`.
            Image(painter = painterResource(R.drawable.ic_close), contentDescription = "wonder_close",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .noIndicationClickable { onRejectClicked(this@InstantRequestView) }
                    .size(32.dp)
                    .background(Color(0x1AFFFFFF), CircleShape)
                    .padding(6.dp),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.9f)))

            // Content starts 48 dp from the top, below the settings and close icons.
            Column(modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Box(Modifier.align(Alignment.CenterHorizontally).size(60.dp)) {
                    // The avatar uses the same `coverUrl()` as the backdrop, clipped to a circle
                    // and lightly blurred.
                    val avatarUrl = user.coverUrl()
                    RemoteImage(avatarUrl, contentDescription = "url",
                        modifier = Modifier
                            .size(60.dp)
                            .clip(CircleShape)
                            .blur(4.dp),
                        error = ColorPainter(colorResource(R.color.solid_whitetrans_50)),
                        onSuccess = {},
                        contentScale = ContentScale.Crop)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp)) {
                    // The gender icon is drawn only when the status, its icon and the icon's
                    // `picURL` are all present.
                    val genderIconUrl = user.genderStatus()?.icon
                    genderIconUrl?.picURL?.let {
                        RemoteImage(
                            model = it, contentDescription = "url",
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.CenterVertically),
                            error = ColorPainter(colorResource(R.color.solid_whitetrans_50)),
                            contentScale = ContentScale.FillBounds)
                    }
                    // The age text is omitted entirely when `ageStatus()` returns null.
                    val ageStatus = user.ageStatus()
                    ageStatus?.let {
                        Text(text = ageStatus.age.toString(),
                            modifier = Modifier.align(Alignment.CenterVertically),
                            style = TextStyle(color = Color(0xE6FFFFFF), fontSize = 16.sp,
                                fontWeight = FontWeight(600), lineHeight = 124.sp),
                            textAlign = TextAlign.Center)
                    }
                    // This online badge does not depend on any user field, so it appears on every
                    // card.
                    Row(horizontalArrangement = Arrangement.spacedBy(2.dp),
                        modifier = Modifier.padding(top = 2.dp)) {
                        Spacer(
                            Modifier
                                .size(8.dp)
                                .background(colorResource(R.color.other_online), CircleShape)
                                .align(Alignment.CenterVertically))
                        Text(text = stringResource(WordingR.string.online), style = TextStyle(
                            color = colorResource(R.color.other_online), fontSize = 16.sp,
                            fontWeight = FontWeight(600), letterSpacing = 0.48.sp, lineHeight = 22.4.sp))
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.align(Alignment.CenterHorizontally)) {

                    // The region text appears only when a region exists and `getEmoji()` returns a
                    // non-null value.
                    val userRegionEmoji = user.region()?.getEmoji()
                    userRegionEmoji?.let {
                        Text(text = userRegionEmoji, modifier = Modifier,
                            textAlign = TextAlign.Center, style = TextStyle(
                                color = Color(0xFFFFFFFF), fontSize = 28.sp, fontWeight = FontWeight(400),
                                lineHeight = 39.2.sp))
                    }

                    // The mbti text is skipped when `mbti()` returns null.
                    val userMbti = user.mbti()
                    userMbti?.let {
                        Text(text = userMbti, modifier = Modifier,
                            textAlign = TextAlign.Center, style = TextStyle(
                                color = Color(0xE6FFFFFF), fontSize = 28.sp, fontWeight = FontWeight(600),
                                lineHeight = 39.2.sp))
                    }

                    val compatibility: CompatibilityRelation? = user.compatibilityRelation()
                    // A missing relation or missing value counts as 0.0.
                    val chemistryValue = compatibility?.chemistryValue ?: 0.0

                    // The ring is shown only for a strictly positive value, so zero, negative or
                    // missing chemistry hides the whole compatibility block.
                    val relation = if (chemistryValue > 0) { compatibility } else { null }

                    relation?.let {
                        val context = LocalContext.current
                        // Two gradient stops, from-color then to-color. Each falls back to
                        // `pbdgreen_04` when its rgba is absent, and the list is recomputed only
                        // when either color changes.
                        val colorList = remember(it.circleFromColor, it.circleToColor) {
                            listOf(
                                it.circleFromColor?.rgba?.let { rgba -> rgbaColor(rgba) }
                                    ?: argbColor(context.getColorCompat(R.color.pbdgreen_04)),
                                it.circleToColor?.rgba?.let { rgba -> rgbaColor(rgba) }
                                    ?: argbColor(context.getColorCompat(R.color.pbdgreen_04))
                            )
                        }
                        Row(horizontalArrangement = Arrangement.Start, modifier = Modifier) {
                            // The ring's stroke width is 2 dp, converted to pixels for `drawArc`.
                            val strokeWidth = with(LocalDensity.current) { 2.dp.toPx() }
                            // A 12 dp icon defined in a 32 by 33 viewport and filled with the same
                            // two-stop gradient. It is rebuilt only when the circle colors change.
                            val iconFrame: ImageVector = remember(it.circleFromColor, it.circleToColor) {
                                ImageVector.Builder(
                                    name = "Icon frame",
                                    defaultWidth = 12.dp, defaultHeight = 12.dp,
                                    viewportWidth = 32f, viewportHeight = 33f).apply {
                                    path(fill = Brush.linearGradient(
                                            0.0f to colorList.first(), 1.0f to colorList.last(),
                                            start = Offset(4.625f, 6.63867f), end = Offset(30.2486f, 22.9517f)),
                                        fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                                        strokeLineWidth = 0.0f, strokeLineCap = StrokeCap.Butt,
                                        strokeLineJoin = StrokeJoin.Miter,
                                        strokeLineMiter = 4.0f, pathFillType = PathFillType.NonZero) {
                                        /// M25.4338 18.0194L17.8913 25.5619
                                        moveTo(25.4338f, 18.0194f); lineTo(17.8913f, 25.5619f)
                                        /// C16.8499 26.6033 15.1615 26.6033 14.1201 25.5619
                                        curveTo(16.8499f, 26.6033f, 15.1615f, 26.6033f, 14.1201f, 25.5619f)
                                        /// L6.5776 18.0194
                                        lineTo(6.5776f, 18.0194f)
                                        /// C3.9741 15.4159 3.9741 11.1948 6.5776 8.5913
                                        curveTo(3.9741f, 15.4159f, 3.9741f, 11.1948f, 6.5776f, 8.5913f)
                                        /// C9.1811 5.9878 13.4022 5.9878 16.0057 8.5913
                                        curveTo(9.1811f, 5.9878f, 13.4022f, 5.9878f, 16.0057f, 8.5913f)
                                        /// C18.6092 5.9878 22.8303 5.9878 25.4338 8.5913
                                        curveTo(18.6092f, 5.9878f, 22.8303f, 5.9878f, 25.4338f, 8.5913f)
                                        /// C28.0373 11.1948 28.0373 15.4159 25.4338 18.0194
                                        curveTo(28.0373f, 11.1948f, 28.0373f, 15.4159f, 25.4338f, 18.0194f)
                                        /// Z
                                        close()
                                    }
                                }.build()
                            }
                            // The arc starts at 12 o'clock (-90°) and sweeps 3.6° for each
                            // percent, so a chemistry value of 75 draws 270°, three quarters of
                            // the circle.
                            Box(modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.CenterVertically)
                                .drawBehind {
                                    // Progress ring showing the compatibility percentage
                                    drawArc(brush = Brush.linearGradient(colorList), startAngle = -90f,
                                        sweepAngle = ((it.chemistryValue ?: 0.0) * 3.6).toFloat(),
                                        useCenter = false, style = Stroke(width = strokeWidth))
                                }) {
                                // `Color.Unspecified` as tint keeps the vector's own gradient fill
                                // instead of recoloring it.
                                Icon(imageVector = iconFrame, contentDescription = "",
                                    modifier = Modifier
                                        .size(12.dp)
                                        .align(Alignment.Center),
                                    tint = Color.Unspecified)
                            }
                            Column(modifier = Modifier
                                .padding(start = 6.dp)
                                .align(Alignment.CenterVertically)) {
                                // `toInt()` truncates, so a value of 87.9 shows as "87%". Both
                                // texts use `textColor`, with `pbdgreen_04` as the fallback.
                                Text(text = "${it.chemistryValue?.toInt()}%", style = TextStyle(
                                    color = it.textColor?.rgba?.let { rgba -> rgbaColor(rgba) }
                                        ?: argbColor(context.getColorCompat(R.color.pbdgreen_04)),
                                    fontSize = 20.sp, fontWeight = FontWeight(600), lineHeight = 21.sp))
                                // The label is lowercased first and then capitalized, so any
                                // casing in the resource comes out as sentence case.
                                Text(text = capitalizeFirst(
                                    stringResource(WordingR.string.default_compatibility_label).lowercase()),
                                    style = TextStyle(
                                        color = it.textColor?.rgba?.let { rgba -> rgbaColor(rgba) }
                                            ?: argbColor(context.getColorCompat(R.color.pbdgreen_04)),
                                        fontSize = 8.sp, fontWeight = FontWeight(400), textAlign = TextAlign.Center))
                            }
                        }
                    }
                }
                // A near-opaque white pill; the disabled color is set, but the button here is
                // never disabled.
                val colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White.copy(alpha = 0.9f),
                    disabledContainerColor = Color.White.copy(alpha = 0.7f))
                val contentPadding = PaddingValues(8.dp)
                // The click goes through `onAcceptClicked`. The bottom band hit-tested in
                // `dispatchTouchEvent` covers the same area, and the `shown` check keeps the
                // accept action to a single run.
                Button(onClick = { onAcceptClicked(this@InstantRequestView) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 48.dp, vertical = 24.dp),
                    shape = CircleShape, colors = colors, contentPadding = contentPadding) {
                    // The label is empty, so the button shows only as a white bar.
                    Text(text = "")
                }
            }
        }
    }

    /**
     * Lets callers derive the next state from the current one in a single write, which triggers
     * one recomposition.
     */
    fun applyStateAction(action: (InstantRequestState) -> InstantRequestState)
    { state = action(state) }

    /**
     * Only delegates to the superclass; the composition itself is set up by `AbstractComposeView`.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Acts only while the card is shown. It hides the card and logs the rejection, so repeated
     * taps log only once.
     */
    private fun onRejectClicked(view: InstantRequestView) {
        when {
            view.state.shown -> {
                view.state = view.state.copy(shown = false)
                logEvent("wonderReject")
            }
            else -> {}
        }
    }

    /**
     * Hides the card before calling `onChatClick`, so the callback sees `shown` as false, and the
     * event is logged after the callback returns.
     */
    private fun onAcceptClicked(view: InstantRequestView) {
        when {
            view.state.shown -> {
                view.state = view.state.copy(shown = false)
                view.onChatClick?.invoke()
                logEvent("wonderAccept")
            }
            else -> {}
        }
    }

    fun showActionSheet() {
        // Takes the top activity and returns quietly, showing no sheet, when it is not a
        // `FragmentActivity`.
        val context: FragmentActivity = topActivity() as? FragmentActivity ?: return
        // One group holds a title cell and a confirm button colored with the error color, followed
        // by the standard cancel group. Every click in the sheet is routed to `onTurnOffClicked`.
        val action = BottomAction.create(arrayOf(
            BottomAction.ActionGroup(arrayOf<BottomAction.CellItem>(
                BottomAction.TextCell(0, context.getString(WordingR.string.wonder_chat)),
                BottomAction.ButtonCell(CommonR.id.tvConfirm,
                    context.getString(WordingR.string.wonder_chat_turn_off, context.getString(WordingR.string.wonder_chat)),
                    textColor = context.getColorCompat(R.color.sematic_error))
            )),
            BottomAction.createCancelGroup(context)
        ), clickListener = { clicked: View -> onTurnOffClicked(view = this, clicked) })
        // The sheet is attached to the top activity's fragment manager, not to anything owned by
        // this view.
        val fragmentManager = context.supportFragmentManager
        with(BottomAction) { action.showIn(fragmentManager) }
    }

    /**
     * Only the confirm button, matched by `tvConfirm`, turns the feature off in the tracker and
     * hides the card; the title and cancel clicks do nothing here.
     */
    private fun onTurnOffClicked(view: InstantRequestView, clicked: View) {
        when (clicked.id == CommonR.id.tvConfirm) {
            true -> {
                InstantChatTracker.turnOff()
                view.state = view.state.copy(shown = false)
            }
            else -> {}
        }
    }
}
