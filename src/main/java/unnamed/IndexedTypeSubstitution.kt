package unnamed

class IndexedTypeSubstitution(val parameters: Array<TypeParameter>, val arguments: Array<TypeProjection>, private val approximated: Boolean = false) :
    TypeSubstitution() {
    /**
     * Emptiness depends only on the arguments, not on the parameters.
     */
    override val isEmpty: Boolean
        get() = arguments.isEmpty()

    override fun approximatesCapturedTypes(): Boolean {
        return approximated
    }

    /**
     * Secondary constructor; a substitution built from lists always has approximated set to false.
     */
    constructor(parameters: List<TypeParameter>, argumentsList: List<TypeProjection>) : this(
        parameters.toTypedArray(),
        argumentsList.toTypedArray()
    )

    override fun get(key: KotlinType): TypeProjection? {
        val parameterDescriptor = key.getConstructor().getDeclarationDescriptor() as? TypeParameter ?: return null

        // Substitute only when the parameter at that position is the same one
        val index = parameterDescriptor.getIndex()
        // The bounds check prevents an out-of-range index. The identity check rejects a parameter from
        // another declaration that sits at the same index.
        if (index >= parameters.size || parameters.get(index) !== parameterDescriptor) return null

        return arguments.get(index)
    }
}
