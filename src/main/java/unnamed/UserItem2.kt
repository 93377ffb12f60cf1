package unnamed

/** One person of the Connect tab's nearby list, as the list draws it. */
data class UserItem2(
    val id: String,
    val url: String?,
    val lastSeen: Long?,
    val type: String?,
    val icon: String?,
    val age: Int?,
    val distance: String?,
    val region: String?,
    val relation: String?,
)
