/*
 * Slide-out offset that moves content one full height up.
 */
package unnamed

internal object ForwardSlideOutOffset : Function1<Int, Int> {
  override fun invoke(it: Int): Int {
    return -it
  }
}
