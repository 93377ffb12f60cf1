package unnamed

/** A row of a member list, told apart from the others by its id. */
interface RequestWithId {
    val id: String
}
