package unnamed

/**
 * The "add members" tile of a member list. The id defaults to the class name, so all default
 * instances are equal.
 */
data class AddGroupMember(override val id: String = "AddGroupMember") : RequestWithId

/** The same tile on the group info page. */
typealias AddMemberItem = AddGroupMember
