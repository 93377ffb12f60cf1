/*
 * Chains two type substitutions so that the first is applied and the second then works on its
 * result. A lookup tries the first and falls back to the second. Each flag is true if either part
 * has it, and annotations pass through both parts in the same order. combine avoids wrapping when
 * either side is empty.
 */
package unnamed

class CompositeTypeSubstitution private constructor(
    private val first: TypeSubstitution,
    private val second: TypeSubstitution
) : TypeSubstitution() {

    override fun hasCapturedArguments(): Boolean = first.hasCapturedArguments() || second.hasCapturedArguments()

    override fun hasDynamicArguments(): Boolean = first.hasDynamicArguments() || second.hasDynamicArguments()

    override fun composeAnnotations(annotations: Annotations) = second.composeAnnotations(first.composeAnnotations(annotations))

    /**
     * A key that first matches hides any substitution that second has for it.
     */
    override fun getSubstitution(key: KotlinType): TypeProjection? =
        first.getSubstitution(key) ?: second.getSubstitution(key)

    /**
     * Only combine can construct this class, and it never wraps an empty part, so an instance is
     * never empty.
     */
    override fun isEmpty() = false

    override fun substitute(topLevelType: KotlinType, position: Variance): KotlinType =
        second.substitute(first.substitute(topLevelType, position), position)

    companion object {
        @JvmStatic
        fun combine(first: TypeSubstitution, second: TypeSubstitution): TypeSubstitution {
            if (first.isEmpty()) return second
            if (second.isEmpty()) return first
            return CompositeTypeSubstitution(first, second)
        }
    }
}
