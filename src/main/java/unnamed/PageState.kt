package unnamed

/**
 * State of a page that may need the location permission before it can load.
 */
enum class PageState {
    NONE,
    LOADING,
    DATA,
    EMPTY,
    ERROR,
    REQUIRE_LOCATION,
}
