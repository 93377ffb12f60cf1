package unnamed

/**
 * The pages of the subconscious screen; [tag] is the navigation route of each page.
 */
enum class SubconsciousPage(val tag: String) {
    Main("main"),
    Loading("loading"),
    Result("result"),
    Purchased("purchased"),
}
