/*
 * Wraps a requirement list that only the companion can build; a table with zero requirements
 * reuses one shared empty instance rather than allocating a new one.
 */
package unnamed

class RequirementSet private constructor(
    val requirements: List<RequirementProto>,
) {
    companion object {
        private val EMPTY = RequirementSet(emptyList())

        fun fromTable(table: RequirementTableProto): RequirementSet = when {
            table.requirementCount == 0 -> {
                RequirementSet.empty()
            }

            else -> {
                RequirementSet(table.requirementList)
            }
        }

        fun empty(): RequirementSet = EMPTY
    }

}
