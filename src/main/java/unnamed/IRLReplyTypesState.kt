/*
 * Holds a list of reply types and an optional selected one, empty by default.
 */
package unnamed

/**
 * Nothing checks that selectedType is one of types.
 */
data class IRLReplyTypesState(
   val selectedType: IRLReplyType? = null,
   val types: List<IRLReplyType> = emptyList()
)
