package unnamed

/**
 * Content [targetId] of kind [sourceType] received an award.
 */
data class AwardEvent(
    val targetId: String,
    val sourceType: GroupType,
    val awardId: String? = null,
) : BusEvent
