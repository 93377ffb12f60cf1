// Stands in for the tap callback of the large-image view (SubsamplingScaleImageViewDragClose's
// library, renamed into this package in the shipped build; not served by Maven Central).
package unnamed

interface OnTapListener {
    /** A single tap that is not the first tap of a double tap. */
    fun onTap()
}
