/*
 * Sealed set of function-applicability rules, each carrying a human-readable description and an
 * isApplicable test on a FunctionDescriptor; the member check needs E() non-null, while the
 * member-or-extension check accepts E() or H() non-null.
 */
package unnamed

sealed class FunctionCheck(override val description: String) : FunctionCheckRule {
    object MemberFunctionCheck : FunctionCheck("must be a member function") {
        override fun isApplicable(functionDescriptor: FunctionDescriptor): Boolean {
            return functionDescriptor.E() != null
        }
    }

    object MemberOrExtensionFunctionCheck : FunctionCheck("must be a member or an extension function") {
        override fun isApplicable(functionDescriptor: FunctionDescriptor): Boolean {
            return functionDescriptor.E() != null ||
                functionDescriptor.H() != null
        }
    }
}
