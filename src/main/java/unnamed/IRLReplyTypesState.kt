package unnamed

/**
 * Defaults: nothing selected and no types listed.
 */
data class IRLReplyTypesState(
   val selectedType: IrlReplyType? = null,
   val types: List<IrlReplyType> = emptyList()
)
