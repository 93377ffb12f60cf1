/*
 * Builds Compose screens for onboarding: an intro page of compatible personalities, a three-column
 * grid of selectable subcategory tiles, and a full-size looping video tied to an Android
 * lifecycle. The grid reads each tile's checked state from SubcategoryState and only passes taps
 * up through onClick, so selection changes show only once the caller updates that state. The video
 * player keeps one remembered VideoView that is shared by the AndroidView factory, a resume
 * observer and the dispose step. Playback starts when a lifecycle observer sees ON_RESUME and
 * stops when the composable leaves the composition.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import pdb.app.repo.profile.Subcategory
import unnamed.SubcategoryState
import unnamed.UiState
import unnamed.getTranslationIfEnabled
import android.media.AudioManager
import android.net.Uri
import android.widget.VideoView
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import unnamed.logError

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
        // Each most-compatible entry gets its own card stacked down the column, with a 24 dp gap
        // below every card, including the last one.
        data.mostCompatibles.forEach { mostCompatible ->
            MostCompatibleCard(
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
        Row(
            modifier = Modifier
                .padding(top = 8.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each good-chemistry entry takes weight(1f), so the row's width is split evenly among
            // the entries; with three entries, each column gets a third of the width.
            data.goodChemistry.forEach { chemistry ->
                Column(
                    modifier = Modifier
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The picture URL is read through a null-safe call, so an entry with no image
                    // passes a null model instead of failing; the 60 dp circular crop sets the
                    // avatar size.
                    AsyncImage(
                        modifier = Modifier
                            .size(60.dp)
                            .clip(CircleShape)
                            .align(Alignment.CenterHorizontally),
                        model = chemistry.personality.image?.picURL,
                        contentDescription = "",
                        contentScale = ContentScale.Crop,
                    )
                    // The 60 dp minimum width matches the avatar, so a short name still gets a
                    // column as wide as the image and its centred text sits under it.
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

/**
 * Draws one subcategory tile: a cover image with a label under it, plus a dimmed image and a check
 * badge when it is selected; a tap hands this subcategory back through onClick.
 */
@Composable
fun SubcategoryItem(
    modifier: Modifier = Modifier,
    subcategory: Subcategory,
    isSelected: Boolean,
    onClick: (Subcategory) -> Unit
) {
    // Button is used here for its click handling; its container and content colours are
    // transparent and its shape and padding are zeroed, so only the children below are seen. The
    // Text and Icon set their own colours, so the transparent content colour does not hide them.
    val colors = ButtonDefaults.buttonColors(
        containerColor = Color.Transparent,
        contentColor = Color.Transparent
    )
    val shape = RoundedCornerShape(0f)
    val contentPadding = PaddingValues(0.dp)
    Button(
        modifier = modifier,
        onClick = { onClick(subcategory) },
        shape = shape,
        colors = colors,
        contentPadding = contentPadding,
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.TopStart
            ) {
                // aspectRatio takes width over height, so a value below 1 makes the cover taller
                // than it is wide; a selected tile is drawn at half opacity so the badge stands
                // out.
                AsyncImage(
                    modifier =
                    Modifier
                        .fillMaxSize()
                        .aspectRatio(0.66451615f)
                        .alpha(if (isSelected) 0.5f else 1f),
                    model = subcategory.coverUrl(),
                    contentScale = ContentScale.Crop,
                    contentDescription = subcategory.name,
                    placeholder = ColorPainter(colorResource(R.color.bg_03))
                )

                // The badge is only composed while selected, so unselected tiles have no overlay
                // at all.
                if (isSelected) {
                    val circleColor =
                        colorResource(id = R.color.bg_02)
                            .copy(alpha = 0.90f)
                    // drawBehind fills a circle inside this 56 dp box at 90% opacity, and the 24
                    // dp check icon is centred on it.
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(56.dp)
                            .drawBehind { drawCircle(color = circleColor) }
                    ) {
                        Icon(
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.Center),
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_chekced),
                            tint = colorResource(id = R.color.pbdgreen_04),
                            contentDescription = "checked",
                        )
                    }
                }
            }

            // A translation is used only when i18n exists and returns a value; otherwise the plain
            // name is shown. The 40 dp minimum height fits two lines of 19.6 sp (39.2) at the
            // default font scale, so one-line and two-line labels take the same height.
            Text(
                modifier = Modifier.requiredSizeIn(minHeight = 40.dp),
                text = subcategory.i18n?.getTranslationIfEnabled() ?: subcategory.name(),
                style = TextStyle(
                    color = colorResource(id = R.color.gray_02),
                    lineHeight = 19.6.sp,
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.42.sp,
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}

/**
 * Lays the subcategories out in a padded grid; it reads selection from subcategoryState and leaves
 * any change to it to the caller's onClick.
 */
@Composable
fun SubcategoryPage(
    viewModel: OnboardingViewModel,
    uiState: UiState,
    subcategoryState: SubcategoryState,
    onClick: (Subcategory) -> Unit
) {
    LazyVerticalGrid(
        modifier =
        Modifier
            .padding(24.dp),
        columns = GridCells.Fixed(3),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // isSelected is asked again for each item on every recomposition, so the check badges
        // follow whatever subcategoryState reports at that moment.
        items(subcategoryState.subcategories()) { subcategory ->
            SubcategoryItem(
                subcategory = subcategory,
                isSelected = subcategoryState.isSelected(subcategory),
                onClick = onClick
            )
        }
    }
}

/**
 * Plays the video at uri inside a full-size AndroidView, restarting it on resume and on completion
 * while the lifecycle is resumed.
 */
@Composable
fun VideoPlayer(modifier: Modifier, uri: Uri, lifecycle: Lifecycle) {
    val context = LocalContext.current
    // Remembering the VideoView keeps one instance across recompositions, so the factory, the
    // observer and the dispose step all act on the same player.
    val videoViewState = remember {
        mutableStateOf(VideoView(context))
    }
    // The observer is remembered so the same instance that was added to the lifecycle can later be
    // removed; removing a different instance would leave this one registered.
    val resumeObserver = remember {
        LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                videoViewState.value.apply {
                    if (!isPlaying) {
                        start()
                    }
                }
            }
        }
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { _ ->
                videoViewState.value.apply {
                    // Keeps the screen from turning off while this view is shown.
                    keepScreenOn = true
                    setVideoURI(uri)
                    // With AUDIOFOCUS_NONE the VideoView does not request audio focus when it
                    // starts, so other audio is not interrupted.
                    setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                    // Once prepared, one axis is scaled by the ratio of the video's aspect to the
                    // view's aspect. For example, a 1920x1080 video (1.78) in a 1080x1920 view
                    // (0.5625) gives about 3.16, so scaleX is 3.16. A ratio of 0.5 instead sets
                    // scaleY to 2.
                    setOnPreparedListener { mediaPlayer ->
                        val widthRatio = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight
                        val scaleRatio = widthRatio / (this@apply.width.toFloat() / this@apply.height)
                        if (scaleRatio >= 1) {
                            scaleX = scaleRatio
                        } else {
                            scaleY = 1 / scaleRatio
                        }
                    }
                    setOnCompletionListener {
                        // Restarting on completion loops the video, but only while the lifecycle
                        // is at least RESUMED; a failure to start is logged instead of thrown.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            runCatching {
                                start()
                            }.onFailure {
                                it.logError()
                            }
                        }
                    }
                    // When an observer is added to a lifecycle that is already resumed, it is
                    // brought up to that state and receives ON_RESUME. In the code shown, that is
                    // where playback first starts, since start() is otherwise only called on
                    // completion.
                    lifecycle.addObserver(resumeObserver)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        // The Unit key makes this effect run once, and its dispose step runs only when VideoPlayer
        // leaves the composition.
        DisposableEffect(Unit) {
            onDispose {
                // Dispose of video player.
                lifecycle.removeObserver(resumeObserver)
                // stopPlayback is called only if the video is still playing at disposal time.
                videoViewState.value.apply {
                    if (isPlaying) {
                        stopPlayback()
                    }
                }
            }
        }
    }
}
