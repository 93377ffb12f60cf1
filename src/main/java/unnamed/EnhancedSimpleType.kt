/*
 * Wraps a simple type (delegate, also exposed as origin) together with an enhancement type. Each
 * transforming operation is applied to the delegate, and the enhancement is then reattached with
 * inheritEnhancement. The public overrides forward to M0_2, N0_2 and H0, which return the narrower
 * types.
 */
package unnamed

class EnhancedSimpleType(override val delegate: SimpleType, override val enhancement: KotlinType) :
    DelegatingSimpleType(),
    EnhancementDelegate {
    override val origin: SimpleType
        get() = delegate

    override fun makeNullableAsSpecified(newNullability: Boolean): UnwrappedType {
        return M0_2(newNullability)
    }

    override fun M0_2(newNullability: Boolean): SimpleType {
        val type = origin.M0_2(newNullability)
        // The enhancement is unwrapped and given the same nullability, so both sides stay in step.
        val enhancement =
            (enhancement.unwrap() as UnwrappedType).makeNullableAsSpecified(newNullability)
        // The result is cast back to SimpleType to fit this method's return type.
        val inheritEnhancement = type.inheritEnhancement(enhancement) as SimpleType
        return inheritEnhancement
    }

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): UnwrappedType {
        return H0(kotlinTypeRefiner)
    }

    override fun replaceAttributes(newAttributes: AttributeSet2): UnwrappedType {
        return N0_2(newAttributes)
    }

    override fun N0_2(newAttributes: AttributeSet2): SimpleType {
        val type = origin.N0_2(newAttributes)
        // Unlike M0_2, the enhancement is reattached unchanged here; only the delegate's
        // attributes are replaced.
        val inheritEnhancement = type.inheritEnhancement(enhancement) as SimpleType
        return inheritEnhancement
    }

    /**
     * Both halves are refined, and the refined delegate is cast back to SimpleType.
     */
    override fun H0(kotlinTypeRefiner: KotlinTypeRefiner): EnhancedSimpleType {
        return EnhancedSimpleType(
            (kotlinTypeRefiner.refineType(delegate) as SimpleType),
            kotlinTypeRefiner.refineType(enhancement)
        )

    }

    override fun replaceDelegate(delegate: SimpleType): EnhancedSimpleType {
        return EnhancedSimpleType(delegate, enhancement)
    }

    override fun toString(): String {
        // The enhancement is printed as a prefix marker in front of the origin type.
        return "[@EnhancedForWarnings($enhancement)] $origin"
    }
}
