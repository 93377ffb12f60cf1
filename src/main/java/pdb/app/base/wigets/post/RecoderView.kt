/*
 * Implements a record, play back and confirm widget as a small state machine over the
 * RecordingView states Init, Recording, Recorded and Playing. Every tap on the recording view goes
 * through onRecordButtonClick, which checks the permission callback, acts for the current state
 * and then calls updateState, the one place that toggles buttons, labels and tick runnables. Ticks
 * are posted on the view's handler every 30 ms and reschedule themselves only while the state
 * still matches, so leaving a state ends its loop. The recording's Uri and its player source are
 * set together by setCurrentRecordResource and used for playback, pause and the confirm result.
 */
package pdb.app.base.wigets.post

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import pdb.app.base.R
import pdb.app.base.databinding.ViewRecodingBinding
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.wigets.PBDTextView
import pdb.app.wording.R.string as Strings

import recorder.Recorder

import unnamed.AppLogger
import unnamed.PlayerManager
import unnamed.RecodeResource
import unnamed.RecordedAudio
import unnamed.clipToCircle
import unnamed.showOnlyIfNotEmpty

class RecoderView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) :
    ConstraintLayout(context, attributeSet, style) {

    /**
     * Must be set before the first record tap; requireNotNull throws otherwise, and the error is
     * logged and toasted.
     */
    var recorder: Recorder? = null
    /**
     * Asked on every tap; a null callback or a false result makes the tap do nothing.
     */
    var recodeAudioPermissionRequest: (() -> Boolean)? = null
    /**
     * Receives the elapsed milliseconds when a stop is requested; returning true keeps recording.
     * The limit auto-stop also passes through here, since it is a simulated tap.
     */
    var recordStopInterceptor: ((Long) -> Boolean)? = null

    var onRecordConfirm: ((RecordedAudio) -> Unit)? = null
    var onRecordCancel: ((Uri?) -> Unit)? = null
    var onRecordDone: (() -> Unit)? = null

    private var recordedUri: Uri? = null

    /**
     * A File for file: Uris, otherwise the Uri string, and null when there is no recording; this
     * is what PlayerManager is asked to pause or stop and what is compared with currentSource().
     */
    private var playbackSource: Any? = null
    /**
     * Seconds truncated to one decimal, set when recording stops or by setup(), and reported in
     * RecordedAudio.
     */
    var recordedDuration = 0F
        private set
    /**
     * Wall-clock milliseconds captured on entering Recording; the base for the counter, the
     * interceptor and the final duration.
     */
    private var recordStartTime = 0L
    var recordDuration: RecordDuration = ShortRecordDuration()
    private val recordingTickRunnable = Runnable { updateRecordingProgress() }
    private val playingTickRunnable = Runnable { updatePlaybackProgress() }
    /**
     * Holds the delayed loading check so hideLoading can cancel it.
     */
    private var updateRunnable: Runnable? = null
    /**
     * Inflates the layout into this view with attachToRoot true, then binds using this view itself
     * as the root.
     */
    private val binding = run {
        LayoutInflater.from(context).inflate(R.layout.view_recoding, this, true)
        ViewRecodingBinding.bind(this)
    }.apply {
        ivCancel.clipToCircle()
        ivConfirm.clipToCircle()
    }
    private var countView: PBDTextView? = binding.tvCount
    private var countUnitView: PBDTextView? = binding.tvCountUnit
    private var recordingView: RecordingView? = binding.recordingView

    init {
        updateState(RecordingView.RecordingState.Init)
        binding.recordingView.setOnClickListener {
            onRecordButtonClick(it)
        }
        binding.ivCancel.setOnClickListener(::onCancelButtonClick)
        binding.ivConfirm.setOnClickListener(::onConfirmButtonClick)
    }

    private fun onRecordButtonClick(view: View) {
        if (recodeAudioPermissionRequest?.invoke() != true) return
        when (binding.recordingView.state) {
            RecordingView.RecordingState.Init -> {
                recordedDuration = 0F
                try {
                    // The limit is passed in milliseconds, for example the 60 s default gives
                    // 60000; the returned file becomes the recording's Uri and player source
                    // before the state changes.
                    val file = requireNotNull(recorder).start(
                        (recordDuration.getDurationSeconds() * 1000).toInt()
                    )
                    setCurrentRecordResource(file.toUri())
                    binding.recordingView.setLimit(recordDuration.getDurationSeconds())
                    updateState(RecordingView.RecordingState.Recording)
                } catch (e: Throwable) {
                    AppLogger.errorLog(throwable = e)
                    AppToast.showCommonError()
                }

            }
            RecordingView.RecordingState.Recording -> {
                val interrupted = recordStopInterceptor
                    ?.invoke(System.currentTimeMillis() - recordStartTime) ?: false
                if (interrupted) return
                try {
                    // Truncated to tenths: 12,345 ms gives 123, then 123 / 10 = 12.3 s.
                    recordedDuration =
                        (((System.currentTimeMillis() - recordStartTime) / 100).toInt() / 10F)
                    requireNotNull(recorder).stop()
                    updateState(RecordingView.RecordingState.Recorded)
                } catch (e: Throwable) {
                    AppLogger.errorLog(throwable = e)
                    AppToast.showCommonError()
                }
            }
            RecordingView.RecordingState.Recorded -> {
                // The state switches first so that schedulePlaybackTick below finds Playing and
                // starts ticking.
                updateState(RecordingView.RecordingState.Playing)
                val currentResource = recordedUri
                if (currentResource != null) {
                    PlayerManager.instance().play(currentResource)
                    // show the loading indicator if playback has not started shortly after
                    handler?.postDelayed(
                        Runnable { showLoadingIfBuffering() }.also { updateRunnable = it },
                        300
                    )
                }
                schedulePlaybackTick()
            }
            RecordingView.RecordingState.Playing -> {
                updateState(RecordingView.RecordingState.Recorded)
                // Pauses rather than stops; the next tap goes through the Recorded branch and
                // plays the Uri again.
                playbackSource?.let(PlayerManager.instance()::pausePlayback)
            }
        }
    }

    /**
     * Resets the recorder, returns to Init (which clears ticks and stops playback by Uri), reports
     * the Uri of the discarded clip, then stops playback by its source.
     */
    private fun onCancelButtonClick(view: View) {
        recorder?.reset()
        updateState(RecordingView.RecordingState.Init)
        onRecordCancel?.invoke(recordedUri)
        playbackSource?.let(PlayerManager.instance()::stopPlayback)
    }

    private fun onConfirmButtonClick(view: View) {
        // Does nothing until a recording exists.
        recordedUri?.let { onRecordConfirm?.invoke(RecordedAudio(it, recordedDuration)) }
    }

    private fun showLoadingIfBuffering() {
        // Acts only if the player still holds this clip; 300 ms after play it shows the spinner
        // when playback has not started or has no progress yet.
        val total = playbackSource
        if (PlayerManager.instance().currentSource() == total) {
            if (!PlayerManager.instance().isPlaying() || PlayerManager.instance().progress() <= 0F) {
                binding.loadingView.isVisible = true
            }
        }
    }

    private fun updatePlaybackProgress() {
        val total = playbackSource
        if (PlayerManager.instance().currentSource() == total) {
            val progress = PlayerManager.instance().progress()
            // Position is truncated to tenths the same way as the recording clock.
            if (PlayerManager.instance().position() >= 0) {
                val timeSeconds: Float = (PlayerManager.instance().position() / 100).toInt() / 10F
                countView?.text = AudioDuration.formatter.formatTime(timeSeconds)
                countUnitView?.showOnlyIfNotEmpty(AudioDuration.formatter.formatNoLabel(timeSeconds))
            }
            if (progress > 0F) hideLoading()
            // Progress below 1 keeps ticking; at 1 the counter shows the full duration and the
            // state returns to Recorded, which ends the loop.
            if (progress < 1) {
                schedulePlaybackTick()
            } else {
                val timeSeconds = (PlayerManager.instance().duration() / 100).toInt() / 10F
                countView?.text = AudioDuration.formatter.formatTime(timeSeconds)
                countUnitView?.showOnlyIfNotEmpty(AudioDuration.formatter.formatNoLabel(timeSeconds))
                updateState(RecordingView.RecordingState.Recorded)
            }
        }
    }

    private fun updateRecordingProgress() {
        val timeSeconds =
            (((System.currentTimeMillis() - recordStartTime) / 100).toInt() / 10F)
        countView?.text = AudioDuration.formatter.formatTime(timeSeconds)
        countUnitView?.showOnlyIfNotEmpty(AudioDuration.formatter.formatNoLabel(timeSeconds))
        // Reaching the limit simulates a tap, so the stop path in onRecordButtonClick runs,
        // interceptor included; with the 60 s default the counter stops at 60.0.
        if (timeSeconds >= recordDuration.getDurationSeconds()) {
            triggerConfirm()
        } else {
            scheduleRecordingTick()
        }
    }

    private fun setCurrentRecordResource(recordedUri: Uri?) {
        this.recordedUri = recordedUri
        // A file: Uri becomes a File, any other scheme its string form.
        this.playbackSource = when {
            recordedUri == null ->
                null
            recordedUri.scheme == "file" ->
                recordedUri.toFile()
            else ->
                recordedUri.toString()
        }
    }

    /**
     * Shows an existing clip: a null or empty resource puts the view in Init, otherwise Recorded
     * with its stored duration on the counter, ready for playback or confirm.
     */
    fun setup(recodeResource: RecodeResource?) {
        setCurrentRecordResource(recodeResource?.uri())
        if (recodeResource == null || recodeResource.isEmpty()) {
            updateState(RecordingView.RecordingState.Init)
        } else {
            updateState(RecordingView.RecordingState.Recorded)
            val timeSeconds = recodeResource.duration()
            recordedDuration = timeSeconds
            countView?.text = AudioDuration.formatter.formatTime(timeSeconds)
            countUnitView?.showOnlyIfNotEmpty(AudioDuration.formatter.formatNoLabel(timeSeconds))
        }
    }

    private fun hideLoading() {
        updateRunnable?.let { handler?.removeCallbacks(it) }
        binding.loadingView.isVisible = false
    }

    private fun schedulePlaybackTick() {
        // Posting only while the state matches lets updateState end a loop just by changing state.
        if (binding.recordingView.state == RecordingView.RecordingState.Playing) {
            handler?.postDelayed(playingTickRunnable, 30)
        }
    }

    private fun scheduleRecordingTick() {
        if (binding.recordingView.state == RecordingView.RecordingState.Recording) {
            handler?.postDelayed(recordingTickRunnable, 30)
        }
    }

    private fun triggerConfirm() {
        this.binding.recordingView.performClick()
    }

    private fun updateState(state: RecordingView.RecordingState) {
        binding.recordingView.switchState(state)
        // Cancel and confirm appear only once a clip exists; the counter is hidden but keeps its
        // space only in Init.
        binding.ivCancel.isVisible =
            state == RecordingView.RecordingState.Recorded
                    || state == RecordingView.RecordingState.Playing

        binding.ivConfirm.isVisible = binding.ivCancel.isVisible
        binding.tvCount.isInvisible = state == RecordingView.RecordingState.Init
        binding.tvCountUnit.isInvisible = binding.tvCount.isInvisible
        when (state) {
            RecordingView.RecordingState.Init -> {
                hideLoading()
                handler?.removeCallbacks(recordingTickRunnable)
                handler?.removeCallbacks(playingTickRunnable)
                binding.actionTextView.text = context.getString(Strings.voice_state_init)
                recordedUri?.let(PlayerManager.instance()::stopPlayback)
            }
            RecordingView.RecordingState.Recording -> {
                hideLoading()
                recordStartTime = System.currentTimeMillis()
                binding.tvCount.text = AudioDuration.formatter.formatTime(0F)
                countUnitView?.showOnlyIfNotEmpty(AudioDuration.formatter.formatNoLabel(0F))
                handler?.removeCallbacks(playingTickRunnable)
                scheduleRecordingTick()
                binding.actionTextView.text = context.getString(Strings.voice_state_recording)
            }
            RecordingView.RecordingState.Recorded -> {
                hideLoading()
                handler?.removeCallbacks(recordingTickRunnable)
                binding.actionTextView.text = context.getString(Strings.voice_state_recorded)
                // Fires on every entry to Recorded, including after each pause and each finished
                // playback, not only after recording.
                onRecordDone?.invoke()
            }
            RecordingView.RecordingState.Playing -> {
                // Resets the progress display to 0 and cancels any pending ticks; the caller
                // reschedules the playback tick after play starts.
                recordingView?.setProgress(0F)
                handler?.removeCallbacks(playingTickRunnable)
                handler?.removeCallbacks(recordingTickRunnable)
                binding.actionTextView.text = context.getString(Strings.voice_state_playing)
            }
        }
    }

    fun setActionColor(@ColorInt color: Int) {
        binding.actionTextView.setTextColor(color)
    }

    fun setCancelBackground(drawable: Drawable) {
        binding.ivCancel.background = drawable
    }

    fun setCountColor(@ColorInt color: Int) {
        binding.tvCount.setTextColor(color)
        binding.tvCountUnit.setTextColor(color)
    }

    fun setPrimaryColor(@ColorInt color: Int) {
        binding.ivConfirm.setBackgroundColor(color)
        binding.recordingView.setPrimaryColor(color)
    }

    /**
     * Supplies the recording limit in seconds, used both for Recorder.start and for the auto-stop
     * check.
     */
    interface RecordDuration {
        fun getDurationSeconds(): Float
    }

    /**
     * 60 s limit by default; this is the view's initial choice.
     */
    class ShortRecordDuration(
        val limitSeconds: Float = 60F,
        val warnSeconds: Float = 5F,
    ) : RecordDuration {
        override fun getDurationSeconds(): Float = limitSeconds
    }

    /**
     * 600 s (ten-minute) limit by default.
     */
    class LongRecordDuration(
        val limitSeconds: Float = 60 * 10F,
        val warnSeconds: Float = 5F,
    ) : RecordDuration {
        override fun getDurationSeconds(): Float = limitSeconds
    }
}
