/*
 * Shows a rounded floating pill that controls playback of one audio resource through
 * PlayerManager, with a spinner, a play/pause icon, an animated waveform and a close button in one
 * row. Tapping the pill toggles playback. Closing it drops the resource and removes the view from
 * FloatWindow. While attached, it observes PlayerManager's progress and state LiveData so the
 * icons, waveform and spinner follow the player.
 */
package recorder

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.google.android.material.shape.MaterialShapeDrawable

import floatwindow.BaseFloatView
import floatwindow.FloatWindow

import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.post.AudioWaveView

import unnamed.PlayerManager
import unnamed.getColorCompat
import unnamed.toPx
import unnamed.toPxFloat

class AudioPlayView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = -1) : BaseFloatView(context, attributeSet, style) {

    private val waveView = AudioWaveView(context)
    private val playPauseIcon = PDBImageView(context)
    private val closeIcon = PDBImageView(context)
    private val loadingView = LoadingView(context, toPx(16), context.getColorCompat(R.color.white))
    private val container = LinearLayout(context)

    /**
     * The resource this pill controls, compared by equality with PlayerManager's current resource
     * and state. A non-null value shows the pause icon and starts the waveform at once, while
     * assigning null changes no visuals.
     */
    var resource: Any? = null
        set(value) {
            field = value
            if (value != null) {
                playPauseIcon.setImageResource(R.drawable.ic_pause)
                waveView.startAnimation()
            }
        }

    init {
        container.apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }
        background = MaterialShapeDrawable().apply {
            setCornerSize(toPxFloat(20))
            fillColor = ColorStateList.valueOf(context.getColorCompat(R.color.pbdgreen_04))
        }
        setPadding(toPx(12), toPx(10), toPx(12), toPx(10))

        // The spinner is added before the play/pause icon, so it sits to its left when both are
        // visible.
        container.addView(loadingView, FrameLayout.LayoutParams(toPx(16), toPx(16)))
        container.addView(playPauseIcon, FrameLayout.LayoutParams(toPx(16), toPx(16)))
        playPauseIcon.setImageResource(R.drawable.ic_pause)

        container.addView(waveView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            marginStart = toPx(6)
        })
        container.addView(closeIcon)

        // With no resource set, a tap on the pill does nothing.
        setOnClickListener(this@AudioPlayView::onViewClick)

        closeIcon.apply {
            setImageResource(R.drawable.ic_close)
            imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.white))
            setOnClickListener(this@AudioPlayView::onCloseClick)
        }
        addView(container, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
    }

    private fun onViewClick(view: View) {
        resource?.let { PlayerManager.getInstance().togglePlay(it) }
    }

    private fun onCloseClick(view: View) {
        // The elvis branch runs when resource is null or when the let block yields null, so
        // closing with nothing assigned still stops playback.
        resource?.let { PlayerManager.getInstance().removeResource(it) }
            ?: PlayerManager.getInstance().stopPlayback()

        this@AudioPlayView.resource = null
        FloatWindow.instance.removeView("AudioPlayer")
    }

    private fun onProgressChanged(progress: Float) {
        // For this pill's own resource only completion matters: progress 1.0 or more shows the
        // play icon and stops the waveform, while 0.5 leaves the display alone. Progress from
        // another resource means this one is idle, so the spinner is hidden as well.
        if (PlayerManager.getInstance().currentResource == resource) {
            if (progress >= 1f) {
                playPauseIcon.setImageResource(R.drawable.ic_play)
                waveView.stopAnimation()
            }
        } else {
            loadingView.isVisible = false
            waveView.stopAnimation()
            playPauseIcon.setImageResource(R.drawable.ic_play)
        }
    }

    private fun onPlayStateChanged(state: Any?) {
        // The null check keeps a null state from matching while resource is also null.
        if (resource == state && state != null) {
            loadingView.isVisible = true
        } else {
            loadingView.isGone = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Passing this view as owner ties both observers to it. The removeObservers calls on
        // detach end the callbacks.
        PlayerManager.getInstance().progressLiveData.observe(this, ::onProgressChanged)
        PlayerManager.getInstance().stateLiveData.observe(this, ::onPlayStateChanged)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        PlayerManager.getInstance().progressLiveData.removeObservers(this)
        PlayerManager.getInstance().stateLiveData.removeObservers(this)
    }

    companion object
}
