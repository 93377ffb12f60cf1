/*
 * Builds the typed wrapper for one annotation member value by testing its runtime type in a fixed
 * order: enum, nested annotation, array, class literal, and anything else as a constant.
 */
package unnamed

import java.lang.annotation.Annotation

sealed class AnnotationArgument(override val name: Name) : NamedValueSource {

    companion object {
        fun create(value: Any, name: Name): AnnotationArgument =
            when {
                // The enum test comes first and uses the value's class, so a String or Int value
                // falls through every test to ConstantValue.
                JavaClassUtils.isEnumClass(value.javaClass) -> EnumValueKey(
                    name,
                    value as Enum<*>
                )
                value is Annotation -> AnnotationNested(
                    name,
                    value
                )
                value is Array<*> -> ArrayValue(
                    name,
                    value
                )
                value is Class<*> -> KClassValue(
                    name,
                    value
                )
                else -> ConstantValue(
                    name,
                    value
                )
            }
    }
}
