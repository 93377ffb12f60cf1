package unnamed

/**
 * Profile parts the user must add before asking: personality type, bio or education.
 */
data class MissingInfo(
    val needMBTI: Boolean,
    val needBio: Boolean,
    val needEducation: Boolean,
) {
    fun needsMbti(): Boolean = needMBTI

    fun needsBio(): Boolean = needBio

    fun needsEducation(): Boolean = needEducation
}
