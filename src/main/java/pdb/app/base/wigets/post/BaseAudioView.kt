/*
 * Builds a horizontal audio row (spinner, play/pause icon, AudioWaveView, duration and unit
 * labels) and links taps to the shared player. setSource stores the resource as a File for file
 * URIs or as a String otherwise. A tap calls startPlayback or pausePlayback, and the icon and wave
 * animation switch only when that call succeeds. The view is its own LifecycleOwner and observes
 * player.progressData while attached; it leaves its playing state when its source reaches 1 or
 * when another source reports progress. A delayed check after play shows the spinner if the player
 * is not ready.
 */
package pdb.app.base.wigets.post

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.net.toFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.io.File
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.PBDTextView
import unnamed.clipToCircle
import unnamed.dp
import unnamed.getColorCompat
import unnamed.player
import unnamed.setTextAndVisibility

abstract class BaseAudioView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : LinearLayout(context, attributeSet, style), LifecycleOwner {

  companion object {

    /**
     * startPlayback refuses a String equal to this URI, so a view given it is shown, but a tap
     * never starts playback.
     */
    private val FAKE_AUDIO_URI = Uri.parse("pdb://fake_audio")

    fun getFakeAudioUri() = FAKE_AUDIO_URI
  }

  /**
   * Setting this changes only the flag; the icon and wave animation are left as they are.
   */
  var isPlaying: Boolean
    get() = playing
    set(value) {
      playing = value
    }
  /**
   * A File for file URIs, a String otherwise, and null after reset; it is compared with
   * player.currentSource to decide whether a progress update belongs to this view.
   */
  var resource: Any? = null
    private set
  private var playing = false

  val icon = PDBImageView(context)
  val waveView = AudioWaveView(context)
  val tvDuration = PBDTextView(context)
  val tvUnit = PBDTextView(context)

  /**
   * Created at construction; attach and detach drive ON_START and ON_STOP, so a view attached
   * again (a recycled list row) starts again.
   */
  val lifecycleRegistry = LifecycleRegistry(this).apply {
    handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
  }
  override val lifecycle: Lifecycle get() = lifecycleRegistry

  val loadingView = LoadingView(context, dp(16), context.getColorCompat(R.color.white))

  init {
    this.orientation = HORIZONTAL
    val padding = dp(10)
    this.gravity = Gravity.CENTER_VERTICAL
    this.clipToCircle()
    this.setPadding(padding, paddingTop, padding, paddingBottom)

    // progress loading
    loadingView.also {
      // Added first and hidden, so when the spinner is shown it sits before the icon.
      it.visibility = GONE
      addView(it, LayoutParams(dp(16), dp(16)))
    }

    // Icon
    addView(icon, LayoutParams(dp(16), dp(16)))

    // Wave
    addView(waveView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      marginStart = dp(6)
    })

    icon.adjustViewBounds = true
    icon.scaleType = ImageView.ScaleType.CENTER_INSIDE
    icon.setImageResource(R.drawable.ic_play)

    // Duration and unit
    tvDuration.apply {
      setTextSize(16f)
      setTextColor(context.getColorCompat(R.color.white))
    }
    tvUnit.apply {
      visibility = GONE
      setTextColor(context.getColorCompat(R.color.white))
    }
    addView(tvDuration, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      marginStart = dp(6)
    })
    tvUnit.apply {
      setTextSize(16f)
      text = "s"
    }
    addView(tvUnit, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    // Click
    this.setOnClickListener {
      // On pause, the icon and wave change only if a resource was paused, but the flag is cleared
      // either way. On play, all three change only when startPlayback accepted the resource.
      if (playing) {
        if (pausePlayback()) {
          icon.setImageResource(R.drawable.ic_play)
          waveView.stopAnimation()
        }
        playing = false
      } else {
        if (startPlayback()) {
          icon.setImageResource(R.drawable.ic_pause)
          waveView.startAnimation()
          playing = true
        }
      }
    }
  }

  /**
   * Called for every progress update while attached, whatever source it belongs to, before this
   * view's own handling.
   */
  open fun onProgressChanged(currentSource: Any?, progress: Float) {}

  protected fun pausePlayback(): Boolean {
    cancelLoading()
    val player = player
    // With no resource nothing is paused, and the caller keeps its current icon and wave.
    val source = resource ?: return false
    player.pause(source)
    return true
  }

  protected fun startPlayback(): Boolean {
    val resource = resource
    val isPlay = if (resource != null) {
      // Only File resources and String resources other than the fake URI are handed to the player;
      // anything else reports false.
      when (resource) {
        is String -> {
          if (resource.contentEquals(FAKE_AUDIO_URI.toString())) false
          else {
            player.play(resource)
            true
          }
        }
        is File -> {
          player.playFile(resource)
          true
        }
        else -> false
      }
    } else false

    if (isPlay) {
      // show the loading view if playback has not started after the delay
      handler?.postDelayed(Runnable {
        if (player.currentSource == this.resource) {
          if (!player.isPrepared || player.duration <= 0) setLoading(true)
        }
      }.also { this@BaseAudioView.pendingLoading = it }, 300)
    }

    return isPlay
  }

  private var pendingLoading: Runnable? = null
  private var loading = false

  fun setLoading(value: Boolean) {
    // Visibility is changed only when the value actually changes.
    if (loading != value) {
      loadingView.setVisibility(if (value) VISIBLE else GONE)
    }
    this.loading = value
  }

  private fun cancelLoading() {
    // Removes the pending delayed check so it cannot show the spinner later, then hides the
    // spinner.
    pendingLoading?.let { handler?.removeCallbacks(it) }
    setLoading(false)
  }

  /**
   * Resets only local state; the player is not told, and visibility is left unchanged.
   */
  fun reset(): BaseAudioView {
    playing = false
    resource = null
    icon.setImageResource(R.drawable.ic_play)
    waveView.stopAnimation()
    return this
  }

  fun setSource(uri: Uri?): BaseAudioView {
    if (uri == null) {
      reset()
      visibility = GONE
      return this
    }
    // A URI with scheme file becomes a File through toFile; a URI with any other scheme is kept as
    // its string.
    val res = if (uri.scheme == "file") {
      uri.toFile()
    } else {
      uri.toString()
    }
    // Setting the same resource again, as when a list row is rebound, keeps the playing state. A
    // different resource unloads the old one from the player and returns the view to the paused
    // look.
    if (resource != res) {
      releaseResource()
      waveView.stopAnimation()
      icon.setImageResource(R.drawable.ic_play)
      playing = false
    }
    this.resource = res
    visibility = VISIBLE
    return this
  }

  private fun releaseResource() {
    // Does nothing when no resource is set.
    player.unload(this.resource ?: return)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // ON_START comes before observing, so the observer is registered against an owner that is
    // already started.
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    // Observed with this view as owner, so updates arrive only between ON_START here and
    // ON_STOP on detach.
    player.progressData.observe(this) {
      onProgressChanged(player.currentSource, it)
      if (player.currentSource == resource) {
        // Progress of 1 or more on this source means playback ended, so the view returns to the
        // paused look.
        if (it >= 1) {
          icon.setImageResource(R.drawable.ic_play)
          cancelLoading()
          waveView.stopAnimation()
          playing = false
        } else if (it > 0 && pendingLoading != null) {
          cancelLoading()
        }
      } else {
        // Another source is now reporting, so a view that still counts itself as playing goes back
        // to the paused look.
        if (isPlaying) {
          cancelLoading()
          waveView.stopAnimation()
          playing = false
          icon.setImageResource(R.drawable.ic_play)
        }
      }
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    // Removes the observer added on attach, so a later attach does not add a second one.
    player.progressData.removeObservers(this)
    cancelLoading()
  }

  fun setDuration(duration: Float) {
    // Both labels come from AudioDuration.formatter; tvUnit gets its text and visibility from
    // formatNoLabel, replacing the fixed label set in init.
    tvDuration.text = AudioDuration.formatter.formatTime(duration)
    tvUnit.setTextAndVisibility(AudioDuration.formatter.formatNoLabel(duration))
  }

}
