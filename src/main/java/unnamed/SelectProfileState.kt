package unnamed

/**
 * Immutable bundle of filters, profiles, load state and optional title, empty by default.
 */
data class SelectProfileState(
    val filters: List<FilterItem> = emptyList(),
    val profiles: List<AccountDTO> = emptyList(),
    val loadState: LoadState = LoadState.NONE,
    val title: String? = null
)
