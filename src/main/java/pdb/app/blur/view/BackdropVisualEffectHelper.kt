package pdb.app.blur.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.graphics.createBitmap
import kotlin.math.max
import pdb.app.blur.ParcelableVisualEffect
import unnamed.VisualEffect

/**
 * Draws what lies behind [view] through a visual effect (a blur, usually). Before the view draws,
 * [updateBackdrop] paints the window's root view, shifted to the view's position and scaled down by
 * [getSampleSize], into a small bitmap and runs the effect on it; [drawEffect] then stretches that
 * bitmap over the view and covers it with the overlay colour. While the root is being painted every
 * backdrop view skips its own drawing, so no view ends up inside its own backdrop.
 */
class BackdropVisualEffectHelper(private val view: View) {

    private var effect: VisualEffect? = null
    private var sampleSize = 4f
    private var overlayColor = Color.TRANSPARENT
    private var showDebugInfo = false

    private var bitmap: Bitmap? = null
    private val bitmapCanvas = Canvas()
    private var captured = false

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val srcRect = Rect()
    private val dstRect = Rect()
    private val viewLocation = IntArray(2)
    private val rootLocation = IntArray(2)

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (view.isShown && effect != null) view.invalidate()
        true
    }

    init {
        if (view.isAttachedToWindow) view.rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.rootView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                bitmap?.recycle()
                bitmap = null
                captured = false
            }
        })
    }

    fun getVisualEffect(): VisualEffect? = effect

    fun setVisualEffect(value: VisualEffect?) {
        if (effect !== value) {
            // The replaced effect is recycled, so it must not be reused after being swapped out.
            effect?.recycle()
            effect = value
            view.invalidate()
        }
    }

    fun getSampleSize(): Float = sampleSize

    fun setSampleSize(value: Float) {
        // Values below 1 become 1, so the buffer is never larger than the view.
        val size = max(1f, value)
        if (sampleSize != size) {
            sampleSize = size
            view.invalidate()
        }
    }

    fun getOverlayColor(): Int = overlayColor

    fun setOverlayColor(value: Int) {
        if (overlayColor != value) {
            overlayColor = value
            view.invalidate()
        }
    }

    fun setShowDebugInfo(value: Boolean) {
        showDebugInfo = value
        view.invalidate()
    }

    /** True while some backdrop view is painting the window for its backdrop. */
    fun isCapturing(): Boolean = capturing

    fun isUpdatingBackdrop(): Boolean = capturing

    /** Without an effect nothing is captured and only the overlay colour is drawn. */
    fun isEffectSuppressed(): Boolean = effect == null

    /** Whether the last backdrop capture succeeded and [drawEffect] draws it. */
    fun isEffectApplied(): Boolean = effect != null && captured && bitmap != null

    /**
     * Refreshes the backdrop. Returns true when called during another view's capture: the caller
     * then skips this draw so it does not paint itself into that backdrop.
     */
    fun updateBackdrop(): Boolean {
        if (capturing) {
            return true
        }
        val effect = effect ?: return false
        if (!view.isShown || view.width <= 0 || view.height <= 0) {
            return false
        }
        val buffer = prepareBuffer() ?: return false
        val root = view.rootView ?: return false
        view.getLocationInWindow(viewLocation)
        root.getLocationInWindow(rootLocation)
        capturing = true
        val checkpoint = bitmapCanvas.save()
        try {
            buffer.eraseColor(Color.TRANSPARENT)
            bitmapCanvas.scale(buffer.width / view.width.toFloat(), buffer.height / view.height.toFloat())
            bitmapCanvas.translate(
                (rootLocation[0] - viewLocation[0]).toFloat(),
                (rootLocation[1] - viewLocation[1]).toFloat()
            )
            root.background?.draw(bitmapCanvas)
            root.draw(bitmapCanvas)
            effect.applyEffect(buffer, buffer)
            captured = true
        } catch (e: Throwable) {
            // A view that cannot be drawn off screen leaves the last backdrop in place.
            captured = false
        } finally {
            bitmapCanvas.restoreToCount(checkpoint)
            capturing = false
        }
        return false
    }

    /** Paints the processed backdrop over the view's bounds, then the overlay colour. */
    fun drawEffect(canvas: Canvas) {
        val buffer = bitmap
        if (effect != null && captured && buffer != null && !buffer.isRecycled) {
            srcRect.set(0, 0, buffer.width, buffer.height)
            dstRect.set(0, 0, view.width, view.height)
            canvas.drawBitmap(buffer, srcRect, dstRect, paint)
        }
        if (Color.alpha(overlayColor) != 0) {
            canvas.drawColor(overlayColor)
        }
        if (showDebugInfo) {
            val text = "${buffer?.width ?: 0}*${buffer?.height ?: 0}"
            paint.color = Color.BLACK
            canvas.drawText(text, 0f, -paint.fontMetrics.ascent, paint)
            paint.color = Color.WHITE
        }
    }

    private fun prepareBuffer(): Bitmap? {
        val width = max(1, (view.width / sampleSize).toInt())
        val height = max(1, (view.height / sampleSize).toInt())
        val current = bitmap
        if (current != null && !current.isRecycled && current.width == width && current.height == height) {
            return current
        }
        current?.recycle()
        val created = try {
            createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            null
        }
        bitmap = created
        captured = false
        if (created != null) bitmapCanvas.setBitmap(created)
        return created
    }

    /**
     * Restores the helper's properties, passing the rest of [state] on to [callSuper].
     */
    fun restoreInstanceState(state: Parcelable?, callSuper: (Parcelable?) -> Unit) {
        if (state !is SavedState) {
            callSuper(state)
            return
        }
        callSuper(state.superState)
        showDebugInfo = state.showDebugInfo
        setSampleSize(state.sampleSize)
        setOverlayColor(state.overlayColor)
        state.effect?.let { setVisualEffect(it) }
    }

    /** Wraps the view's own state ([callSuper]) with the helper's properties. */
    fun saveInstanceState(callSuper: () -> Parcelable?): Parcelable {
        val superState = callSuper() ?: View.BaseSavedState.EMPTY_STATE
        return SavedState(superState, showDebugInfo, sampleSize, overlayColor, effect as? ParcelableVisualEffect)
    }

    class SavedState : View.BaseSavedState {
        val showDebugInfo: Boolean
        val sampleSize: Float
        val overlayColor: Int
        val effect: ParcelableVisualEffect?

        constructor(
            superState: Parcelable,
            showDebugInfo: Boolean,
            sampleSize: Float,
            overlayColor: Int,
            effect: ParcelableVisualEffect?
        ) : super(superState) {
            this.showDebugInfo = showDebugInfo
            this.sampleSize = sampleSize
            this.overlayColor = overlayColor
            this.effect = effect
        }

        @Suppress("DEPRECATION")
        constructor(parcel: Parcel) : super(parcel) {
            showDebugInfo = parcel.readInt() == 1
            sampleSize = parcel.readFloat()
            overlayColor = parcel.readInt()
            effect = parcel.readParcelable(ParcelableVisualEffect::class.java.classLoader)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (showDebugInfo) 1 else 0)
            out.writeFloat(sampleSize)
            out.writeInt(overlayColor)
            out.writeParcelable(effect, 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /** Set while a capture paints the window; shared because all backdrop views share the window. */
        private var capturing = false
    }
}
