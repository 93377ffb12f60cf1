/*
 * Wraps a Java reflection Type. create picks the wrapper subclass by kind, and equality and
 * hashing depend only on the wrapped type.
 */
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.WildcardType

public abstract class ReflectType : Annotated {
    public abstract val javaType: java.lang.reflect.Type

    /**
     * An annotation without a class id never matches, and the first match wins.
     */
    override fun findAnnotation(fqName: FqName): Annotation2? =
        annotations.firstOrNull { it.classId?.asSingleFqName() == fqName }

    override fun equals(other: Any?): Boolean {
        return other is ReflectType && this.javaType == other.javaType
    }

    override fun hashCode(): Int {
        return javaType.hashCode()
    }

    override fun toString(): String {
        return "${javaClass.name}: $javaType"
    }

    public companion object {
        /**
         * Creates the [ReflectType] that matches the kind of the given Java [type].
         */
        public fun create(type: java.lang.reflect.Type): ReflectType = when {
            type is Class<*> && type.isPrimitive -> ReflectPrimitive(type)
            // && binds tighter than ||, so this takes generic array types and array classes.
            // Anything unmatched, such as a parameterized type, becomes a ReflectClassType.
            type is GenericArrayType || type is Class<*> && type.isArray -> ReflectArrayType(type)
            type is WildcardType -> ReflectWildcard(type)
            else -> ReflectClassType(type)
        }
    }
}
