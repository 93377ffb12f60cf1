/*
 * Slide-out offset that moves content one full height down.
 */
package unnamed

internal object BackwardSlideOutOffset : Function1<Int, Int> {
  override fun invoke(it: Int): Int {
    return it
  }
}
