package unnamed

/**
 * Defaults give an empty starting state: no members, nothing selected, initState NONE.
 */
data class MentionState(
    val title: String = "",
    val isMultiMode: Boolean = false,
    val enableMentionAll: Boolean = false,
    val members: List<Any> = emptyList(),
    val selected: List<Any> = emptyList(),
    val selectedId: Set<Any> = emptySet(),
    val initState: LoadState2 = LoadState2.NONE
)
