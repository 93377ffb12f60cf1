/*
 * Shows the login screen with a muted, looping background video and a loading indicator driven by
 * WelcomeLoginViewModel. When the video is prepared, the view is stretched along one axis to match
 * the video's aspect ratio. Playback restarts on completion only while the activity is resumed,
 * and onResume resumes it otherwise.
 */
package pdb.app.login

import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.widget.VideoView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import pdb.app.base.ui.BaseActivity
import pdb.app.login.welcome.WelcomeLoginViewModel
import unnamed.Analytics3
import unnamed.AppUtils
import unnamed.ExtraActivityFeatures
import unnamed.launchCoroutine

class LoginActivity : BaseActivity(),
    ExtraActivityFeatures {

    private var videoView: VideoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        AppUtils.setupWindow(this)
        Analytics3.logEvt("enterLogin")

        // AUDIOFOCUS_NONE keeps the background video from requesting audio focus, so other audio
        // keeps playing.
        videoView = findViewById<VideoView>(R.id.bgVideo).apply {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }

        val videoUri =
            Uri.parse("android.resource://" + packageName + "/" + pdb.app.base.R.raw.bg_onboarding)
        videoView?.setVideoURI(videoUri)
        videoView?.setOnPreparedListener { player ->
            videoView?.let {
                // 视频宽高比
                val videoRatio = player.videoWidth.toFloat() / player.videoHeight
                // 容器宽高比
                val viewRatio = it.width.toFloat() / it.height
                // For example, a 1080x1920 video (ratio 0.5625) in a 1080x2400 view (ratio 0.45)
                // gives scale 1.25, so scaleX becomes 1.25; a ratio-0.4 video in a ratio-0.5 view
                // gives 0.8, so scaleY becomes 1.25.
                val scale = videoRatio / viewRatio
                if (scale >= 1) {
                    it.scaleX = scale
                } else {
                    it.scaleY = 1 / scale
                }
            }
        }
        videoView?.setOnCompletionListener {//播放结束
            // Loops only while resumed, so playback does not restart in the background.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                videoView?.start()
            }
        }
        videoView?.start()

        // The activity-scoped view model is shared with fragments that request it from this
        // activity; the collect runs for the lifecycleScope's lifetime.
        ViewModelProvider(this)[WelcomeLoginViewModel::class.java].run {
            showReactiveAccountDialog(this@LoginActivity)
            lifecycleScope.launchCoroutine {
                loading.collect {
                    if (it) {
                        showLoading()
                    } else {
                        dismissLoading()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Errors thrown by resume are caught and dropped.
        videoView?.takeIf { !it.isPlaying }?.runCatching { resume() }
    }
}
