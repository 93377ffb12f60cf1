package unnamed

// List of boards together with its load state and whether it is appended
data class BoardsState(
    val boards: List<Array<Any>?>?,
    val state: LoadState2 = LoadState2.NONE,
    val append: Boolean = false
)
