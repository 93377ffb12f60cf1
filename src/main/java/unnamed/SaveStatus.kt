package unnamed

/** The state of saving a profile to a collection. */
enum class SaveStatus {
    NONE,
    SUCCESS,
    ERROR,
}
