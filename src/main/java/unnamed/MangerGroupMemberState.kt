package unnamed

/**
 * Selections and list start empty, and loading starts at LoadState.NONE.
 */
data class MangerGroupMemberState(
    val title: String,
    val rightActionText: String?,
    val rightActionEnable: Boolean,
    val selectedMembers: List<Any> = emptyList(),
    val listMembers: List<Any> = emptyList(),
    val selectedIds: Set<Any> = emptySet(),
    val isSearchMode: Boolean = false,
    val initLoadState: LoadState = LoadState.NONE,
    val showCheckUI: Boolean = true
)
