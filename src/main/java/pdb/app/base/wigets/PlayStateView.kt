/*
 * Draws one of three play states and can follow a shared player's events for a single url. While
 * attached, an observer on PlayerManager's events maps each event to a State, but only for an
 * event whose url matches the source. setState redraws the view and keeps the spinner animator
 * running only in Loading. The animator's angle drives the arc in onDraw. The observer is removed
 * on detach or release, and the spinner needs the view attached, so attach restarts it.
 */
package pdb.app.base.wigets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.lifecycle.Observer
import unnamed.MediaPlayer2
import unnamed.PlayerManager

/**
 * A play button drawn in code: a triangle when idle, two bars while playing, a turning arc while
 * loading. With a source set, it follows the player's state for that source.
 */
class PlayStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    enum class State {
        None,
        Loading,
        Playing,
    }

    private var state = State.None
    private var source: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val path = Path()
    private val arcRect = RectF()
    private var arcStart = 0f
    private var spinner: ValueAnimator? = null

    /**
     * Nothing is done while no source is set; a null event or one for another url counts as None.
     */
    private val eventObserver = Observer<MediaPlayer2.Event?> { event ->
        val source = source ?: return@Observer
        val playState = if (event?.url == source) event.playState else MediaPlayer2.State.None
        setState(
            when (playState) {
                MediaPlayer2.State.Playing -> State.Playing
                MediaPlayer2.State.Loading -> State.Loading
                else -> State.None
            }
        )
    }

    fun setSource(url: String?) {
        source = url
        if (url == null) setState(State.None)
        // Replays the player's current event so the view is right at once; when detached,
        // observeForever on attach delivers it instead.
        if (url != null && isAttachedToWindow) {
            eventObserver.onChanged(PlayerManager.eventsLiveData().value)
        }
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setState(newState: State) {
        if (state == newState) return
        state = newState
        if (newState == State.Loading) startSpinner() else stopSpinner()
        invalidate()
    }

    /**
     * Stops following the player; the view may be dropped after this.
     */
    fun release() {
        PlayerManager.eventsLiveData().removeObserver(eventObserver)
        stopSpinner()
        source = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        PlayerManager.eventsLiveData().observeForever(eventObserver)
        // The spinner was stopped at detach and cannot start while detached, so a pending Loading
        // restarts it here.
        if (state == State.Loading) startSpinner()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        PlayerManager.eventsLiveData().removeObserver(eventObserver)
        stopSpinner()
    }

    private fun startSpinner() {
        if (spinner != null || !isAttachedToWindow) return
        // One full turn every 900 ms, repeated until cancelled; the value becomes the arc's start
        // angle.
        spinner = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 900
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                arcStart = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopSpinner() {
        spinner?.cancel()
        spinner = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        // Draws nothing when the padding leaves no room.
        if (w <= 0 || h <= 0) return
        // Draws in the largest square that fits inside the padding, centred; for example, a 100x60
        // content area gives size 60 with left moved by 20.
        val size = minOf(w, h)
        val left = paddingLeft + (w - size) / 2
        val top = paddingTop + (h - size) / 2
        when (state) {
            State.Playing -> {
                paint.style = Paint.Style.FILL
                val barWidth = size * 0.22f
                val gap = size * 0.16f
                // The two bars and the gap span 0.6 of size, so x0 = left + 0.2 * size centres
                // them.
                val x0 = left + (size - barWidth * 2 - gap) / 2
                canvas.drawRect(x0, top + size * 0.15f, x0 + barWidth, top + size * 0.85f, paint)
                canvas.drawRect(x0 + barWidth + gap, top + size * 0.15f, x0 + barWidth * 2 + gap, top + size * 0.85f, paint)
            }
            State.Loading -> {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = size * 0.1f
                // The stroke is inset by its full width so it stays inside the square.
                val inset = paint.strokeWidth
                arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset)
                // A 270-degree arc, leaving a quarter gap that turns with arcStart.
                canvas.drawArc(arcRect, arcStart, 270f, false, paint)
            }
            State.None -> {
                paint.style = Paint.Style.FILL
                path.reset()
                // A right-pointing triangle: base at 0.25 of size from 0.12 to 0.88 in height,
                // with its tip at 0.88 across the middle.
                path.moveTo(left + size * 0.25f, top + size * 0.12f)
                path.lineTo(left + size * 0.88f, top + size * 0.5f)
                path.lineTo(left + size * 0.25f, top + size * 0.88f)
                path.close()
                canvas.drawPath(path, paint)
            }
        }
    }
}
