package unnamed

/** The signed-in user's follow relation with the user [userId] changed to [relationState]. */
data class UserRelationEvent(val userId: String, val relationState: String?) : BusEvent {
    fun userId(): String = userId
    fun relationState(): String? = relationState
}
