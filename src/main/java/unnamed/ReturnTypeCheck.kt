package unnamed

/**
 * This base class creates a check for a required return type for a given function
 */
abstract class ReturnTypeCheck(
    private val returnTypeName: String,
    private val typeSelector: d63.() -> v63
) : nc0 {

    override val description = "must return $returnTypeName"

    override fun a(functionDescriptor: h62): String {
        return super.a(functionDescriptor)
    }

    override fun b(functionDescriptor: h62): Boolean {
        val builtIns = y81.j(functionDescriptor)
        // The required type is looked up again on each call from the built-ins found for the
        // checked function, not stored.
        val requiredType = builtIns.typeSelector()
        return functionDescriptor.getReturnType() == requiredType
    }

    object BooleanReturnType : ReturnTypeCheck("Boolean", { n() })
    object IntReturnType : ReturnTypeCheck("Int", { D() })
    object UnitReturnType : ReturnTypeCheck("Unit", { Z() })
}
