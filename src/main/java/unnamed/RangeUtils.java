/*
 * Builds a Size2 from two ints via PixelSizes.of, and tests whether a Size2 equals Size2.DEFAULT
 * using null-safe equality.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class RangeUtils {
    public static final Size2 createRange(int begin, int end) {
        return new Size2(PixelSizes.of(begin), PixelSizes.of(end));
    }

    public static final boolean isEmptyRange(Size2 range) {
        return Intrinsics.areEqual(range, Size2.DEFAULT);
    }
}
