/*
 * Wraps Android View widgets (a blurred backdrop, empty, error, loading and state layouts, a
 * search box and a switch) as composables, plus one pure-Compose empty state with an optional
 * action button. Most wrappers build their View once with remember and return that same instance
 * from AndroidView's factory, so it survives recomposition. Values set in the composable body,
 * such as state, hint, checked and colors, are pushed onto that instance on every recomposition.
 * Values and callbacks set inside remember or factory are applied only when the View is created,
 * so later changes to them are not seen.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.SearchInput
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.Switcher
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectView

/**
 * Migrate View Widgets to Compose
 * */

@Composable
fun BlurWithBox(
    modifier: Modifier = Modifier,
    clip: Shape,
    sampleSize: Float,
    content: @Composable BoxScope.() -> Unit,
) {
    // TopStart puts the blur view and the content at the same origin, so content can be placed
    // over the blurred backdrop by offset.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart // 子项左上角为X=0,Y=0,右方和下方的坐标是正
    ) {
        // The factory runs once, so a later change of sampleSize does not reach the existing
        // BackdropVisualEffectView.
        AndroidView(
            factory = {
                BackdropVisualEffectView(it).apply {
                    setVisualEffect(FastBlurEffect())
                    // Tints the blurred area with black passed through withAlpha(0.3f).
                    overlayColor = 0xFF000000.toInt().withAlpha(0.3f)
                    setSampleSize(sampleSize)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .clip(clip)
        )
        // Content is composed after the AndroidView, so it is drawn on top of the blur.
        content()
    }
}

@Composable
fun CpEmptyView(
    modifier: Modifier = Modifier,
    desc: String? = null,
    binder: ((EmptyView) -> Unit)? = null
) {
    val context = LocalContext.current
    // remember has no keys, so desc and binder are applied to the EmptyView only on first
    // composition.
    val emptyView = remember {
        EmptyView(context).apply {
            // A null desc skips setText and leaves the EmptyView's own text in place.
            desc?.let(::setText)
            binder?.invoke(this)
        }
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory hands back the remembered instance, so recomposition reuses it instead of
        // creating a new view.
        AndroidView(
            factory = {
                emptyView
            },
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
fun CpErrorView(modifier: Modifier = Modifier, onErrorClick: () -> Unit) {
    val context = LocalContext.current
    val errorView = remember {
        ErrorRetryView(context).apply {
            // The listener keeps the onErrorClick captured at first composition.
            retryButton.setOnClickListener {
                onErrorClick()
            }
        }
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
            factory = {
                errorView
            },
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
fun CpLoadingView(
    modifier: Modifier = Modifier,
    color: Color,
    sizeDP: Int = 24
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
            factory = {
                LoadingView(it).apply {
                    setColor(color.toArgb())
                    // Converts sizeDP to pixels with the view's context; with the default 24 the
                    // loader is 24dp at the current density.
                    setSize(DensityUtils.dpToPx(sizeDP, it))
                }
            },
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
fun CpStateView(
    modifier: Modifier = Modifier,
    state: LoadState,
    onErrorClick: () -> Unit
) {
    val context = LocalContext.current
    val stateLayout =
        remember { StateLayout(context).apply { setOnErrorRetryClick { onErrorClick() } } }
    // Called on every recomposition, before the AndroidView, so each new LoadState reaches the
    // remembered StateLayout.
    stateLayout.setState(state)
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // No modifier is passed, so the StateLayout is sized only by the Box's constraints.
        AndroidView(factory = { stateLayout })
    }
}

@Composable
fun EmptyActionView(
    modifier: Modifier = Modifier,
    text: String = stringResource(pdb.app.wording.R.string.common_empty_desc),
    textColor: Color? = null,
    actionText: String? = null,
    imgWidth: Dp = 140.dp,
    imgHeight: Dp = imgWidth,
    imgResId: Int = R.drawable.img_common_empty,
    onActionClick: (() -> Unit)? = null,
) {
    // The image, text and button each center themselves, so the Column's Start alignment only
    // affects children that set no alignment.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // imgHeight defaults to imgWidth, so the default image is a 140dp by 140dp square, scaled
        // with Fit to keep its aspect ratio.
        Image(
            painter = painterResource(imgResId),
            contentDescription = "empty cat",
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size(imgWidth, imgHeight),
            contentScale = ContentScale.Fit
        )
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(vertical = 8.dp, horizontal = 32.dp),
            style = TextStyle(
                color = textColor ?: colorResource(id = R.color.gray_04),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.48.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.4.sp,
            )
        )
        // The button is shown only when actionText is set; if onActionClick is null, tapping it
        // does nothing.
        if (actionText != null) {

            Button(
                onClick = { onActionClick?.invoke() },
                modifier = Modifier
                    .padding(top = 24.dp, start = 32.dp, end = 32.dp)
                    .align(Alignment.CenterHorizontally),
                colors = ButtonDefaults.buttonColors(colorResource(id = R.color.pbdgreen_04)),
                contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp)
            ) {
                Text(
                    text = actionText, style = TextStyle(
                        color = colorResource(id = R.color.bg_02),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.6.sp
                    )
                )
            }
        }
    }
}

@Composable
fun SearchInput(
    modifier: Modifier = Modifier,
    hint: String?,
    onConfirm: (String) -> Unit,
    onQueryChange: (String, Boolean) -> Unit,
    doHideIme: Boolean = false
) {
    val context = LocalContext.current
    val searchInput = remember {
        SearchInput(context).apply {
            // The same onQueryChange gets every text change with false and the debounced changes
            // with true, so callers can tell them apart.
            continuousInputChangedListener = SearchInput.TextChangeListener {
                onQueryChange(it, false)
            }
            debouncedInputChangedListener = SearchInput.TextChangeListener {
                onQueryChange(it, true)
            }
            // The key listener passes the current text to onConfirm, which is the callback
            // captured at first composition.
            setupKeyListener {
                onConfirm(it)
            }
        }
    }
    // Runs on every recomposition while doHideIme is true, not only when it changes.
    if (doHideIme) {
        InputMethodHelper.hideSoftInput(searchInput.editText)
    }
    // The hint is reapplied on each recomposition, so hint changes reach the remembered view.
    searchInput.setHint(hint)
    AndroidView(
        factory = { searchInput },
        modifier = modifier
    )
}

@Composable
fun Switcher(
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    thumbColor: Color = colorResource(id = R.color.content_bg),
    checkedTrackColor: Color = colorResource(id = R.color.pbdgreen_04),
    uncheckedTrackColor: Color = colorResource(id = R.color.gray_05)
) {
    val context = LocalContext.current
    val switcher = remember { Switcher(context) }
    // The checked state is pushed on every recomposition, since the switch itself is created only
    // once.
    switcher.setChecked(isChecked)
    AndroidView(factory = { switcher }, modifier = modifier)
    // Colors are set again on every recomposition. Because the instance is remembered, doing this
    // after the AndroidView call still updates the view that is shown.
    switcher.setColors(
        thumbColor.toArgb(),
        checkedTrackColor.toArgb(),
        uncheckedTrackColor.toArgb()
    )
}
