/*
 * Annotation argument backed by an enum constant: its name is the constant's name, and its class
 * id is that of the declaring enum.
 */
package unnamed;

/**
 * Enum value key.
 */
public final class EnumValueKey extends AnnotationArgument implements ArgumentMarker {

  public final Enum enumValue;

  public EnumValueKey(final Identifier name, final Enum value) {
    super(name, null);
    this.enumValue = value;
  }

  @Override
  public ClassIdentifier getClassId() {
    Class enumClass = this.enumValue.getClass();
    // A constant with its own body is an instance of an anonymous subclass that isn't itself an
    // enum, so the enclosing enum class is used instead.
    if (!enumClass.isEnum()) {
      enumClass = enumClass.getEnclosingClass();
    }

    NullChecks.requireNonNull(enumClass);
    return JavaClassUtils.classId(enumClass);
  }

  @Override
  public Identifier getName() {
    return Identifier.identifier(this.enumValue.name());
  }
}
