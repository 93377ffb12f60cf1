/*
 * Renders a view's children into an offscreen bitmap shrunk by `downscale`, runs the assigned
 * VisualEffect over that bitmap in place, and stretches the result back over the view's canvas.
 * The owning view routes its drawing, state saving and state restoring through draw, saveState and
 * restoreState, passing its superclass behaviour in as a callback. The bitmap and its canvas are
 * kept between frames, and updateBuffer rebuilds them only when the downscaled size changes. Each
 * property setter posts an invalidate so a change shows on the next frame, and SavedState carries
 * the three properties through a Parcel.
 */
package pdb.app.blur.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.core.graphics.createBitmap
import java.text.NumberFormat
import kotlin.math.max
import pdb.app.blur.ParcelableVisualEffect
import unnamed.VisualEffect

internal class ChildrenVisualEffectHelper(private val view: View) {
    private var bitmapCanvas: Canvas? = null
    private var bitmap: Bitmap? = null
    /**
     * Timestamps around the offscreen draw plus the effect pass, read only by drawDebugInfo to
     * show the frame cost.
     */
    private var drawStartNanos = 0L
    private var drawEndNanos = 0L

    /*
     * Properties
     */

    var showDebugInfo = false
        set(value) {
            if (field != value) {
                field = value
                view.postInvalidate()
            }
        }

    var downscale = 1f
        set(value) {
            if (field != value) {
                // Clamped so the buffer is never larger than the view, e.g. 0.5 is stored as 1.
                field = max(1f, value)
                view.postInvalidate()
            }
        }

    var effect: VisualEffect? = null
        set(value) {
            if (field != value) {
                // The replaced effect is recycled here, including when null is assigned, so the
                // helper releases whatever effect it last held.
                field?.recycle()
                field = value
                view.postInvalidate()
            }
        }

    /*
     * Paints and rectangles for drawing (to reuse)
     */

    private val debugPaint = Paint().apply {
        isAntiAlias = true
        typeface = Typeface.MONOSPACE
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            9f,
            view.context.resources.displayMetrics
        )
    }

    private val srcRect = Rect()
    private val dstRect = Rect()

    /*
     * Constructor
     */

    init {
        view.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    // Only releases the effect's resources; the effect field stays assigned.
                    effect?.recycle()
                }
            }
        )
    }

    /**
     * Draw on the [canvas] using [callSuper].
     */
    fun draw(canvas: Canvas, callSuper: (Canvas) -> Unit) {
        val effect = effect

        // Without an effect the children draw straight onto the view's canvas and no buffer is
        // allocated.
        if (effect == null) {
            callSuper(canvas)
            return
        }

        updateBuffer()

        // updateBuffer leaves these null for a zero size or a failed allocation; the frame then
        // draws nothing, not even the plain children.
        val bitmapCanvas = bitmapCanvas ?: return
        val bitmap = bitmap ?: return

        // Draw children on a bitmap and process it using `effect`
        drawStartNanos = System.nanoTime()

        val checkpoint = bitmapCanvas.save()
        // The bitmap is reused, so the previous frame's pixels must be cleared first.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Maps view coordinates onto the bitmap, e.g. a 1080*1920 view with downscale 4 gives a
        // 270*480 bitmap and a scale of 0.25; using the real bitmap size absorbs any truncation
        // from updateBuffer.
        bitmapCanvas.scale(
            /* sx = */ bitmap.width / view.width.toFloat(),
            /* sy = */ bitmap.height / view.height.toFloat(),
        )
        callSuper(bitmapCanvas)
        // Undoes the scale; without it the next frame's scale would compound on this one.
        bitmapCanvas.restoreToCount(checkpoint)

        // The same bitmap is passed as source and destination, so the effect works in place.
        effect.applyEffect(bitmap, bitmap)
        drawEndNanos = System.nanoTime()

        // Draw bitmap back
        drawScaledBitmap(canvas, bitmap)

        // Draw debug info if needed
        if (showDebugInfo) {
            drawDebugInfo(canvas)
        }
    }

    private fun drawDebugInfo(canvas: Canvas) {
        // Time
        val time = (drawEndNanos - drawStartNanos).toDouble() / 1000000

        val timeText = NumberFormat.getInstance().apply {
            isGroupingUsed = false
            minimumFractionDigits = 3
            maximumFractionDigits = 3
        }.format(time)

        // Ascent is negative, so this puts the baseline one ascent below the top edge and the
        // first line's glyphs start at the top of the view.
        val rightY = 0f + -debugPaint.fontMetrics.ascent

        debugPaint.color = when {
            // Text turns red once the offscreen pass takes longer than about one 60 Hz frame.
            time > 16.6f -> Color.RED
            else -> Color.BLACK
        }

        canvas.drawText(
            timeText,
            view.width - debugPaint.measureText(timeText),
            rightY,
            debugPaint,
        )

        // Bitmap size
        val bitmapSizeText = "${bitmap?.width ?: 0}*${bitmap?.height ?: 0}"
        // The second line sits one more ascent below the first.
        val bitmapSizeRightY = rightY + -debugPaint.fontMetrics.ascent

        debugPaint.color = Color.BLACK

        canvas.drawText(
            /* text = */ bitmapSizeText,
            /* x = */ view.width - debugPaint.measureText(bitmapSizeText),
            /* y = */ bitmapSizeRightY,
            /* paint = */ debugPaint
        )
    }

    private fun drawScaledBitmap(canvas: Canvas, bitmap: Bitmap) {
        // Opaque white keeps the paint's alpha at full, so the bitmap is drawn without fading.
        debugPaint.color = Color.WHITE
        // Left and top of both rectangles stay 0; only right and bottom follow the current sizes.
        srcRect.right = bitmap.width
        srcRect.bottom = bitmap.height
        dstRect.right = view.width
        dstRect.bottom = view.height
        canvas.drawBitmap(bitmap, srcRect, dstRect, debugPaint)
    }

    /**
     * Restore state properties of the view and pass it to the [callSuper] if the state wasn't
     * recognised.
     */
    fun restoreState(state: Parcelable?, callSuper: (Parcelable?) -> Unit) {
        // A state this helper didn't produce is handed to the superclass unchanged.
        if (state !is SavedState) {
            callSuper(state)
            return
        }

        // Restore `callSuper` state
        callSuper(state.superState)

        // Restore properties
        showDebugInfo = state.showDebugInfo
        // Goes through the setter, so the value is clamped to at least 1 again.
        downscale = state.downscale
        // Only a saved effect is assigned; the setter recycles any effect set before the restore.
        state.effect?.let { effect = it }
    }

    /**
     * Save state properties of the view and return as [SavedState].
     */
    fun saveState(callSuper: () -> Parcelable?): Parcelable {
        // BaseSavedState needs a non-null super state, so EMPTY_STATE stands in when the
        // superclass returns null.
        val superState = callSuper() ?: View.BaseSavedState.EMPTY_STATE
        // An effect that isn't a ParcelableVisualEffect is saved as null, and restoreState then
        // leaves the current effect in place.
        return SavedState(
            superState = superState,
            isShowDebugInfo = showDebugInfo,
            simpleSize = downscale,
            visualEffect = effect as? ParcelableVisualEffect
        )
    }

    private fun updateBuffer() {
        // Truncates toward zero, e.g. 1001 / 4 = 250.25 becomes 250.
        val width = (view.width / downscale).toInt()
        val height = (view.height / downscale).toInt()

        // Happens before layout or when downscale exceeds the view size.
        if (width <= 0 || height <= 0) {
            bitmapCanvas = null
            bitmap = null
            return
        }

        // Same size means the existing buffer is reused, so no allocation happens per frame.
        if (bitmap?.width == width && bitmap?.height == height) {
            return
        }

        bitmap = try {
            createBitmap(
                width = width,
                height = height,
                config = Bitmap.Config.ARGB_8888,
            )
        } catch (e: OutOfMemoryError) {
            // Requests a collection and leaves the bitmap null, so this frame is skipped and the
            // next draw tries again.
            Runtime.getRuntime().gc()
            null
        }

        if (bitmap != null) {
            // One Canvas is created lazily and rebound to each new bitmap.
            val canvas = bitmapCanvas ?: Canvas().also { bitmapCanvas = it }
            canvas.setBitmap(bitmap)
        } else {
            bitmapCanvas = null
        }
    }

    /**
     * Saved state of the helper's properties.
     */
    class SavedState : View.BaseSavedState {
        /**
         * The debug flag.
         *
         * It indicates the `ChildrenVisualEffectHelper.showDebugInfo` property.
         *
         * @see ChildrenVisualEffectHelper.showDebugInfo
         */
        val showDebugInfo: Boolean

        /**
         * The downscale factor.
         *
         * It indicates the `ChildrenVisualEffectHelper.downscale` property.
         *
         * @see ChildrenVisualEffectHelper.downscale
         */
        val downscale: Float

        /**
         * The visual effect.
         *
         * It indicates the `ChildrenVisualEffectHelper.effect` property.
         *
         * @see ChildrenVisualEffectHelper.effect
         */
        val effect: ParcelableVisualEffect?

        constructor(
            superState: Parcelable,
            isShowDebugInfo: Boolean,
            simpleSize: Float,
            visualEffect: ParcelableVisualEffect?
        ) : super(superState) {
            showDebugInfo = isShowDebugInfo
            downscale = simpleSize
            effect = visualEffect
        }

        @Suppress("DEPRECATION")
        constructor(parcel: Parcel) : super(parcel) {
            // Reads must follow the write order in writeToParcel: flag as int, downscale as float,
            // then the effect.
            showDebugInfo = parcel.readInt() == 1
            downscale = parcel.readFloat()
            effect = parcel.readParcelable(ParcelableVisualEffect::class.java.classLoader)
        }

        @Suppress("ParcelClassLoader")
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // The boolean is stored as 1 or 0 and read back by comparing with 1.
            out.writeInt(if (showDebugInfo) 1 else 0)
            out.writeFloat(downscale)
            // A null effect is written as well and reads back as null.
            out.writeParcelable(effect, 0)
        }

        companion object {
            /**
             * Exposed as a static field because Parcelable looks up CREATOR by that name.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
