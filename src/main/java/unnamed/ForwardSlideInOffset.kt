/*
 * Slide-in offset that starts content one full height below.
 */
package unnamed

internal object ForwardSlideInOffset : Function1<Int, Int> {
  override fun invoke(it: Int): Int {
    return it
  }
}
