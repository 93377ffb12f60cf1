package unnamed

import pdb.app.im.api.models.GroupMember2

/**
 * The member picker of a group: its title and right action, the members picked so far, the list
 * to pick from (members, or search results while [isSearchMode]), its first load state and
 * whether rows show a check box.
 */
data class ManagerGroupMemberState(
    val title: String,
    val rightActionText: String?,
    val rightActionEnable: Boolean,
    val selectedMembers: List<GroupMember2> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val managerList: List<Any> = emptyList(),
    val isSearchMode: Boolean = false,
    val initLoadState: LoadState = LoadState.NONE,
    val showCheckUI: Boolean = true,
) {
    val isRightActionEnable: Boolean get() = rightActionEnable
    val isShowCheckUI: Boolean get() = showCheckUI
    val listMembers: List<Any> get() = managerList
}
