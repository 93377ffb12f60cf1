package unnamed

/** Lets the screen around a story player take touches before the player does; none by default. */
interface FeedPlayTouchInterceptor

/** Takes no touches. */
object NoOpFeedPlayTouchInterceptor : FeedPlayTouchInterceptor
