/*
 * Decides whether a type qualifies: either a non-nullable primitive or inline-class type, or any
 * special built-in type regardless of nullability.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class MentionFilters {
    public static final boolean isMentionable(KotlinType $this$isMentionable) {
        Intrinsics.checkNotNullParameter($this$isMentionable, "<this>");
        // && binds tighter than ||, so the nullability test applies only to the primitive and
        // inline-class branch.
        return (BuiltIns.isPrimitiveType($this$isMentionable) || InlineClassTypes.isInlineClass($this$isMentionable)) && !TypeNullability.isNullable($this$isMentionable) || BuiltIns.isSpecialBuiltInType($this$isMentionable);
    }
}
