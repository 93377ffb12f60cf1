package unnamed

/** The reply types offered for a story and the one picked (null before a pick). */
data class IrlReplyTypesState(
    val types: List<IRLReplyType> = emptyList(),
    val selectedType: IRLReplyType? = null,
)
