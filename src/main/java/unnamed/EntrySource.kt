package unnamed

/** Where a user list was opened from. */
enum class EntrySource {
    Profile,
}
