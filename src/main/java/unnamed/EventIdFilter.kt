/*
 * Matches only BoardItem feed events whose id equals the held event's id.
 */
package unnamed

internal class EventIdFilter(private val event: EventData) : (FeedEvent) -> Boolean {
  
  override fun invoke(it: FeedEvent): Boolean {
    return it is BoardItem && it.id == event.id
  }
}
