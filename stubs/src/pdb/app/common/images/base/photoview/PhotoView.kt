// Stands in for PhotoView (a pinch-to-zoom ImageView library, kept under the app's own package in the shipped build; not
// served by Maven Central): pinch zoom between minimumScale and maximumScale, photo taps, and the finger count
// FingerDragHelper reads.
package pdb.app.common.images.base.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    var minimumScale = 1f
    private var maxScale = 3f
    private var zoomDuration = 200
    private var photoTapListener: OnPhotoTapListener? = null

    val maximumScale: Float get() = maxScale

    /** The zoom, 1 when the image is shown as laid out. */
    var scale = 1f
        private set

    /** The most fingers down at once in the gesture going on; 0 between gestures. */
    var maxTouchCount = 0
        private set

    fun setMaximumScale(scale: Float) {
        maxScale = scale
    }

    fun setZoomTransitionDuration(millis: Int) {
        zoomDuration = millis
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = (scale * detector.scaleFactor).coerceIn(minimumScale, maxScale)
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val listener = photoTapListener ?: return false
            // Where on the photo, as fractions of the view's width and height.
            listener.onPhotoTap(this@PhotoView, e.x / width.coerceAtLeast(1), e.y / height.coerceAtLeast(1))
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            scale = if (scale > minimumScale) minimumScale else minOf(maxScale, minimumScale * 2)
            animate().scaleX(scale).scaleY(scale).setDuration(zoomDuration.toLong()).start()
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
        tapDetector.onTouchEvent(event)
        return super.onTouchEvent(event) || true
    }

    fun interface OnPhotoTapListener {
        fun onPhotoTap(view: ImageView, x: Float, y: Float)
    }
}
