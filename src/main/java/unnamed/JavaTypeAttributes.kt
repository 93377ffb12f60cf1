/*
 * Holds the context for translating a Java type: how the type is used, its flexibility, whether it
 * is raw or sits in an annotation parameter, the type parameters already visited, and an optional
 * default type. Instances are immutable. copy and the with-methods return new instances with some
 * fields changed. Equality and hashing compare every field except the visited type parameters.
 */
package unnamed

public class JavaTypeAttributes(
  public val howThisTypeIsUsed: TypeUsage,
  public val flexibility: Flexibility = Flexibility.INFLEXIBLE,
  public val isRaw: Boolean = false,
  public val isForAnnotationParameter: Boolean = false,
  public val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
  public val defaultType: SimpleType? = null
) : TypeAttributes<JavaTypeAttributes>(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    override fun typeParameters(): Set<TypeParameterDescriptor>? = visitedTypeParameters

    override fun defaultTypeOrNull(): SimpleType? = defaultType

    override fun howUsed(): TypeUsage = howThisTypeIsUsed

    /**
     * Each parameter defaults to this instance's value, so callers pass only the fields they
     * change; the with-methods below rely on this.
     */
    fun copy(
      howThisTypeIsUsed: TypeUsage = this.howThisTypeIsUsed,
      flexibility: Flexibility = this.flexibility,
      isRaw: Boolean = this.isRaw,
      isForAnnotationParameter: Boolean = this.isForAnnotationParameter,
      visitedTypeParameters: Set<TypeParameterDescriptor>? = this.visitedTypeParameters,
      defaultType: SimpleType? = this.defaultType,
    ): JavaTypeAttributes = JavaTypeAttributes(
        howThisTypeIsUsed,
        flexibility,
        isRaw,
        isForAnnotationParameter,
        visitedTypeParameters,
        defaultType,
    )

    /**
     * Adds the parameter to the visited set, or starts a one-element set when none is recorded
     * yet; plus builds a new set rather than changing the existing one.
     */
    override fun withTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes = copy(
        visitedTypeParameters = typeParameters()?.let { it + typeParameter }
          ?: setOf(typeParameter));

    fun withIsRaw(isRaw: Boolean): JavaTypeAttributes = copy(`isRaw` = isRaw)

    override fun withDefaultType(defaultType: SimpleType?): JavaTypeAttributes = copy(`defaultType` = defaultType)

    fun withFlexibility(flexibility: Flexibility): JavaTypeAttributes = copy(`flexibility` = flexibility)

    /**
     * Two attributes that differ only in visitedTypeParameters compare equal here and hash alike
     * below.
     */
    override fun equals(other: Any?): Boolean {
      if (other !is JavaTypeAttributes) return false
      return other.defaultTypeOrNull() == defaultTypeOrNull() && other.howUsed() == howUsed() && other.flexibility == flexibility && other.isRaw == isRaw && other.isForAnnotationParameter == isForAnnotationParameter
    }

    override fun hashCode(): Int {
      // A null default type starts the hash at 0.
      var result = defaultTypeOrNull()?.hashCode() ?: 0
      result += 31 * result + howUsed().hashCode()
      result += 31 * result + flexibility.hashCode()
      result += 31 * result + (if (isRaw) 1 else 0)
      result += 31 * result + (if (isForAnnotationParameter) 1 else 0)
      return result
    }

    override fun toString(): String = "JavaTypeAttributes(" + "howThisTypeIsUsed=$howThisTypeIsUsed, " + "flexibility=$flexibility, " + "isRaw=$isRaw, " + "isForAnnotationParameter=$isForAnnotationParameter, " + "visitedTypeParameters=$visitedTypeParameters, " + "defaultType=$defaultType" + ")"
}
