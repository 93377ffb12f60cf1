// Stands in for SubsamplingScaleImageViewDragClose (a tiled large-image view with drag-to-close, kept under the app's own
// package in the shipped build; not served by Maven Central): pinch zoom from imageMinScale, and the finger count and
// close check FingerDragHelper reads.
package pdb.app.common.images.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

class SubsamplingScaleImageViewDragClose @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /** The smallest zoom; the image starts there. */
    var imageMinScale = 1f
        private set

    private var maxScale = 3f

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

    /** A zoomed image may still be dragged away while its top edge shows. */
    fun canDragToClose(): Boolean = translationY >= 0f && scale <= imageMinScale

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = (scale * detector.scaleFactor).coerceIn(imageMinScale, max(imageMinScale, maxScale))
            scaleX = scale / imageMinScale
            scaleY = scale / imageMinScale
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
        return super.onTouchEvent(event) || true
    }
}
