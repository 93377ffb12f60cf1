/*
 * Nested scroll connection for the friends pager. After scrolling or flinging, it claims only the
 * horizontal part of the leftover motion. Each pre-scroll delta is passed through preScrollHandler
 * first.
 */
package pdb.app.inbox.friends

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

class FriendsPagerNestedScrollConnection : NestedScrollConnection {
  /**
   * Must be set before the first pre-scroll, since reading it earlier throws.
   */
  lateinit var preScrollHandler: (Offset) -> Offset

  fun copyVelocity(velocity: Velocity) = velocity.copy(y = 0f)

  fun copyOffset(offset: Offset) = offset.copy(y = 0f)

  override suspend fun onPostFling(consumed: Velocity, available: Velocity) =
    copyVelocity(available)

  override fun onPostScroll(
    consumed: Offset,
    available: Offset,
    source: NestedScrollSource
  ): Offset = when (source) {
    // Only fling leftovers are claimed, so available (30, 50) returns (30, 0), while drag
    // leftovers return zero.
    NestedScrollSource.Fling -> copyOffset(available)
    else -> Offset.Zero
  }

  /**
   * The default onPreScroll returns Offset.Zero, so the handler runs for its effects and nothing
   * is consumed.
   */
  override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
    super.onPreScroll(preScrollHandler(available), source)
}
