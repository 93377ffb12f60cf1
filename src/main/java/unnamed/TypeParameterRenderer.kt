/*
 * Turns a type parameter into its source text: a variance keyword, if there is one, followed by
 * the name.
 */
package unnamed

internal abstract class TypeParameterRenderer : TypeParameter {
    companion object {
        fun render(typeParameter: TypeParameter): String {
            return buildString {
                // Only IN and OUT add a prefix, and any other variance renders the bare name.
                // Example: OUT with the name T gives "out T".
                when (typeParameter.variance) {
                    Variance.IN -> {
                        append("in ")
                    }
                    Variance.OUT -> {
                        append("out ")
                    }
                    else -> {}
                }
                append(typeParameter.name)
            }
        }
    }
}
