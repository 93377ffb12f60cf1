/*
 * Holds a member-mention picker's state as an immutable value: members, selections, modes and load
 * status.
 */
package unnamed

import pdb.app.im.api.models.GroupMember2

/**
 * Defaults give an empty, single-select state with mention-all turned off.
 */
data class MentionState(
    val title: String = "",
    val isMultiMode: Boolean = false,
    val enableMentionAll: Boolean = false,
    val members: List<GroupMember2> = emptyList(),
    val selected: List<GroupMember2> = emptyList(),
    val selectedId: Set<String> = emptySet(),
    val initState: LoadState = LoadState.NONE
)
