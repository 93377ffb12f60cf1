/*
 * Slide-in offset that starts content one full height above.
 */
package unnamed

internal object BackwardSlideInOffset : Function1<Int, Int> {
  override fun invoke(it: Int): Int {
    return -it
  }
}
