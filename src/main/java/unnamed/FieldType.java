/*
 * Enumerates the value kinds a field can hold, declaring zero, false or empty defaults for scalar
 * kinds and null for ENUM and MESSAGE.
 */
package unnamed;

public enum FieldType {
    INT(Integer.valueOf(0)),
    LONG(0L),
    FLOAT(Float.valueOf(0.0f)),
    DOUBLE(Double.valueOf(0.0d)),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ImmutableBytes.EMPTY),
    ENUM(null),
    MESSAGE(null);

    FieldType(Object value) {
    }
}
