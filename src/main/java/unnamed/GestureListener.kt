/*
 * Callbacks for drag, fling and pinch gestures; implementers must handle all three.
 */
package unnamed

/** What a [TouchGestureDetector] reports. */
interface GestureListener {
    fun onDrag(dx: Float, dy: Float)
    fun onFling(startX: Float, startY: Float, velocityX: Float, velocityY: Float)
    fun onScale(scaleFactor: Float, focusX: Float, focusY: Float)
}
