/*
 * A request whose id defaults to the string RemoveGroupMember.
 */
package unnamed

data class RemoveGroupMember(override val id: String = "RemoveGroupMember") : RequestWithId
