/*
 * Plays a single uri in an Android VideoView hosted inside Compose, looping the clip while the
 * lifecycle is resumed and pausing or resuming it with lifecycle events. The video's aspect ratio
 * comes from realVideoRatio, or from the media player once it is prepared, and the view's ratio
 * comes from its measured size. A LaunchedEffect turns those two ratios into the scale factors
 * that the AndroidView modifier reads.
 */
package pdb.app.compose.widgets

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import unnamed.doOnPause
import unnamed.doOnResume

@Composable
fun VideoView(
    modifier: Modifier, uri: Uri, lifecycle: Lifecycle, realVideoRatio: Float? = null,
    focusGain: Int = 0, onReady: (() -> Unit)? = null
) {

    val context = LocalContext.current

    // A new VideoView is created per uri, and the DisposableEffect keyed on the same uri stops the
    // previous one's playback and removes its pause and resume observers.
    val videoView = remember(uri) {
        VideoView(context)
    }
    // Filled by the factory with the pause and resume observers, so that onDispose can unregister
    // them; null entries are skipped there.
    val observers = remember(uri) { mutableListOf<LifecycleEventObserver?>() }

    DisposableEffect(uri) {
        onDispose {
            observers.forEach { it?.let(lifecycle::removeObserver) }
            // Failures from stopPlayback during disposal are swallowed so they cannot break
            // disposal.
            runCatching {
                videoView.stopPlayback()
            }
        }
    }

    // A value of 0 means the ratio is not known yet, and the scale effect does nothing until both
    // ratios are nonzero.
    val videoRatio = remember { mutableFloatStateOf(realVideoRatio ?: 0f) }
    val viewRatio = remember { mutableFloatStateOf(0f) }
    val scaleX = remember { mutableFloatStateOf(1f) };
    val scaleY = remember { mutableFloatStateOf(1f) }

    // Scale the video along one axis so it fills the view without distortion
    LaunchedEffect(videoRatio.value, viewRatio.value) {
        if (videoRatio.value != 0f && viewRatio.value != 0f) {

            // A 16:9 video (about 1.78) in a square view gives ratio 1.78, so scaleX = 1.78; a
            // 9:16 video (0.5625) gives scaleY = 1/0.5625 ≈ 1.78.
            val ratio = (videoRatio.value / viewRatio.value)

            if (ratio >= 1f) {
                scaleX.value = ratio; scaleY.value = 1f
            }
            else {
                scaleY.value = 1f / ratio; scaleX.value = 1f
            }

        }
    }

    Box(modifier, contentAlignment = Alignment.TopStart) {

        // Keying on uri rebuilds the AndroidView, so the factory runs again for the newly
        // remembered VideoView.
        key(uri) {
        AndroidView(factory = {
            videoView.apply {

                setKeepScreenOn(true); setVideoURI(uri)

                // 0 is AudioManager.AUDIOFOCUS_NONE, so by default playback requests no audio
                // focus.
                setAudioFocusRequest(focusGain)

                // This listener is set only when the ratio is not supplied, so onReady is never
                // invoked when realVideoRatio is given.
                if (realVideoRatio == null) setOnPreparedListener { mp ->
                    videoRatio.floatValue = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
                    onReady?.invoke()
                }

                setOnCompletionListener {
                    // Restarting on completion makes the clip loop, but only while resumed;
                    // otherwise the resume observer restarts it later.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        runCatching {
                            videoView.start()
                        }.getOrElse {
                            it.printStackTrace()
                        }
                    }
                }

                observers += lifecycle.doOnPause {
                    runCatching {
                        videoView.pause()
                    }.getOrElse {
                        it.printStackTrace()
                    }
                }

                observers += lifecycle.doOnResume {
                    runCatching {
                        videoView.start()
                    }.getOrElse {
                        it.printStackTrace()
                    }
                }

            }
        }, modifier = Modifier
            .fillMaxSize()
            .scale(scaleX.value, scaleY.value)
            .align(Alignment.Center)
            .onSizeChanged { r ->
                if (r.width > 0 && r.height > 0) viewRatio.floatValue = r.width.toFloat() / r.height.toFloat()
            }
        )
        }

    }
}
