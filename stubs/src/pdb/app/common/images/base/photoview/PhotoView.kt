// Stands in for PhotoView (a pinch-to-zoom ImageView library, kept under the app's own package in the shipped build; not
// served by Maven Central): pinch zoom between minimumScale and maximumScale, and the finger count FingerDragHelper reads.
package pdb.app.common.images.base.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    var minimumScale = 1f
    var maximumScale = 3f

    /** The zoom, 1 when the image is shown as laid out. */
    var scale = 1f
        private set

    /** The most fingers down at once in the gesture going on; 0 between gestures. */
    var maxTouchCount = 0
        private set

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = (scale * detector.scaleFactor).coerceIn(minimumScale, maximumScale)
            scaleX = scale
            scaleY = scale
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
