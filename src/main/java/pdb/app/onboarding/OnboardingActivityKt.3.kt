package pdb.app.onboarding

import android.media.AudioManager
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import unnamed.doOnResume
import unnamed.logError

@Composable
fun VideoPlayer(modifier: Modifier, uri: Uri, lifecycle: Lifecycle) {
    val context = LocalContext.current
    // Keeps one VideoView across recompositions, so the factory and the dispose step act on the
    // same view.
    val videoViewState = remember {
        mutableStateOf(VideoView(context))
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { _ ->
                videoViewState.value.apply {
                    keepScreenOn = true
                    setVideoURI(uri)
                    // Playback requests no audio focus, so other apps' audio keeps playing.
                    setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                    setOnPreparedListener { mediaPlayer ->
                        val widthRatio = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight
                        // Video aspect over view aspect. E.g. a 16:9 video (1.78) in a 9:16 view
                        // (0.5625) gives about 3.16, so the view is stretched to fill and crop.
                        val scaleRatio = widthRatio / (this@apply.width.toFloat() / this@apply.height)
                        if (scaleRatio >= 1) {
                            scaleX = scaleRatio
                        } else {
                            scaleY = 1 / scaleRatio
                        }
                    }
                    setOnCompletionListener {
                        // Loops the video only while resumed, so it doesn't restart in the
                        // background. A failed restart is logged rather than thrown.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            runCatching {
                                start()
                            }.onFailure {
                                it.logError()
                            }
                        }
                    }
                    // Resumes playback on every return to the foreground.
                    lifecycle.doOnResume {
                        if (!isPlaying) {
                            start()
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
        )
        // The Unit key runs this only once, when the player leaves the composition.
        DisposableEffect(Unit) {
            onDispose {
                // Dispose of video player.
                videoViewState.value.apply {
                    if (isPlaying) {
                        stopPlayback()
                    }
                }
            }
        }
    }
}
