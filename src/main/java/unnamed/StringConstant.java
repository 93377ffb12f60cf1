/*
 * Constant holding a string value. Its type is the string type of the supplied built-ins, and its
 * text form wraps the value in double quotes. Null values and null modules fail the Kotlin
 * parameter checks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class StringConstant extends ConstantValue {
    public StringConstant(String str) {
        super(str);
        Intrinsics.checkNotNullParameter(str, "value");
    }

    @Override
    public ResolvedType getType(BuiltInsProvider builtIns) {
        Intrinsics.checkNotNullParameter(builtIns, "module");
        ResolvedType stringType = builtIns.getBuiltIns().getStringType();
        Intrinsics.checkNotNullExpressionValue(stringType, "getStringType(...)");
        return stringType;
    }

    @Override
    public String toString() {
        // The value is not escaped, so ab"c prints as "ab"c".
        return "\"" + ((String) getValue()) + "\"";
    }
}
