// Stands in for SubsamplingScaleImageViewDragClose (a tiled large-image view with drag-to-close, kept under the app's own
// package in the shipped build; not served by Maven Central): shows an ImageSource (its preview first) decoded to the
// screen's size, pinch and double-tap zoom from imageMinScale, taps, image events, and the finger count and close check
// FingerDragHelper reads.
package pdb.app.common.images.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import com.davemorrissey.labs.subscaleview.ImageSource
import unnamed.ImageUtil
import unnamed.OnTapListener

class SubsamplingScaleImageViewDragClose @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /** The smallest zoom; the image starts there. */
    var imageMinScale = 1f
        private set

    private var maxScale = 3f
    private var doubleTapZoomScale = 2f
    private var zoomEnabled = true
    private var orientation = 0
    private var tapListener: OnTapListener? = null
    private var eventListener: OnImageEventListener? = null

    /** The zoom, imageMinScale until the user pinches. */
    var scale = 1f
        private set

    /** The most fingers down at once in the gesture going on; 0 between gestures. */
    var maxTouchCount = 0
        private set

    fun setImageMinScale(minScale: Float) {
        imageMinScale = minScale
        scale = scale.coerceAtLeast(minScale)
    }

    fun setMaxScale(maxScale: Float) {
        this.maxScale = maxScale
    }

    fun setDoubleTapZoomScale(scale: Float) {
        doubleTapZoomScale = scale
    }

    /** 1 fits the whole image inside, 2 fills the view, 3 uses imageMinScale, 4 fits the width from the top. */
    fun setMinimumScaleType(type: Int) {
        scaleType = when (type) {
            2 -> ScaleType.CENTER_CROP
            4 -> ScaleType.FIT_START
            else -> ScaleType.FIT_CENTER
        }
    }

    fun setDoubleTapZoomStyle(style: Int) = Unit

    fun setDoubleTapZoomDuration(duration: Int) = Unit

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        if (!enabled) applyScale(imageMinScale)
    }

    /** 0, 90, 180 or 270 degrees; -1 reads the rotation from the file's EXIF data. */
    fun setImageOrientation(degrees: Int) {
        orientation = degrees
    }

    fun setOnTapListener(listener: OnTapListener?) {
        tapListener = listener
    }

    fun setOnImageEventListener(listener: OnImageEventListener?) {
        eventListener = listener
    }

    /** Shows [preview] (when given) at once, then [source] decoded to the screen's size. */
    fun setImage(source: ImageSource, preview: ImageSource?) {
        val side = max(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels).coerceAtLeast(1)
        if (preview != null) {
            val previewBitmap = preview.decode(context, side)
            if (previewBitmap != null) setImageBitmap(previewBitmap) else eventListener?.onPreviewLoadError(null)
        }
        val bitmap = source.decode(context, side)
        if (bitmap == null) {
            eventListener?.onImageLoadError(IllegalStateException("Image can't be decoded: ${source.uri}"))
            return
        }
        setImageBitmap(rotated(bitmap, source))
        eventListener?.onReady()
        eventListener?.onImageLoaded()
        if (preview != null) eventListener?.onPreviewReleased()
    }

    private fun rotated(bitmap: Bitmap, source: ImageSource): Bitmap {
        val degrees = if (orientation == -1) source.uri?.path?.let { ImageUtil.getExifRotation(it) } ?: 0 else orientation
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Drops the shown image. */
    fun recycle() {
        setImageDrawable(null)
        applyScale(imageMinScale)
    }

    /** Drops the image and the listeners. */
    fun release() {
        recycle()
        tapListener = null
        eventListener = null
    }

    /** A zoomed image may still be dragged away while its top edge shows. */
    fun canDragToClose(): Boolean = translationY >= 0f && scale <= imageMinScale

    private fun applyScale(newScale: Float) {
        scale = newScale
        scaleX = scale / imageMinScale
        scaleY = scale / imageMinScale
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!zoomEnabled) return false
            applyScale((scale * detector.scaleFactor).coerceIn(imageMinScale, max(imageMinScale, maxScale)))
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            tapListener?.onTap() ?: return false
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!zoomEnabled) return false
            applyScale(if (scale > imageMinScale) imageMinScale else doubleTapZoomScale.coerceIn(imageMinScale, max(imageMinScale, maxScale)))
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> maxTouchCount = 1
            MotionEvent.ACTION_POINTER_DOWN -> maxTouchCount = max(maxTouchCount, event.pointerCount)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> maxTouchCount = 0
        }
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return super.onTouchEvent(event) || true
    }

    interface OnImageEventListener {
        fun onReady()
        fun onImageLoaded()
        fun onPreviewLoadError(e: Exception?)
        fun onImageLoadError(e: Exception?)
        fun onTileLoadError(e: Exception?)
        fun onPreviewReleased()
    }
}
