/*
 * Serializes the supported spans of styled text into a list of bundles, one per span. Each bundle
 * holds the span's start, end, flags and a type code, plus the span's own bundle when it supplies
 * one.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;

import java.util.ArrayList;

public abstract class SpanBundleUtils {
    /**
     * The keys are small ints written in base 36, so 0 to 4 become the single characters "0" to
     * "4".
     */
    public static final String KEY_BUNDLE = Integer.toString(4, 36);
    public static final String KEY_END = Integer.toString(1, 36);
    public static final String KEY_FLAGS = Integer.toString(2, 36);
    public static final String KEY_START = Integer.toString(0, 36);
    public static final String KEY_TYPE = Integer.toString(3, 36);

    /**
     * Start, end and flags are read from the text, not the span, so a span that is not attached to
     * this text gives -1 for start and end. The nested bundle is stored only when it is non-null.
     */
    public static Bundle createSpanBundle(Spanned spanned, Object obj, int i, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        bundle2.putInt(KEY_START, spanned.getSpanStart(obj));
        bundle2.putInt(KEY_END, spanned.getSpanEnd(obj));
        bundle2.putInt(KEY_FLAGS, spanned.getSpanFlags(obj));
        bundle2.putInt(KEY_TYPE, i);
        if (bundle != null) {
            bundle2.putBundle(KEY_BUNDLE, bundle);
        }
        return bundle2;
    }

    public static ArrayList extractSpans(Spanned spanned) {
        // Empty text, or text with none of the three span kinds, yields an empty list.
        ArrayList arrayList = new ArrayList();
        // Spans are collected class by class with type codes 1, 2 and 3. The output is therefore
        // ordered by type first, then by the order getSpans returns within each class.
        for (AnnotationSpan span : (AnnotationSpan[]) spanned.getSpans(0, spanned.length(), AnnotationSpan.class)) {
            arrayList.add(
                    createSpanBundle(
                            spanned, span, 1,
                            span.toBundle()
                    )
            );
        }
        for (EmphasisSpan span : (EmphasisSpan[]) spanned.getSpans(0, spanned.length(), EmphasisSpan.class)) {
            arrayList.add(
                    createSpanBundle(
                            spanned, span, 2,
                            span.toBundle()
                    )
            );
        }
        // Marker spans carry no extra data, so their bundles have no nested bundle key.
        for (MarkerSpan span : (MarkerSpan[]) spanned.getSpans(0, spanned.length(), MarkerSpan.class)) {
            arrayList.add(createSpanBundle(spanned, span, 3, null));
        }
        return arrayList;
    }
}
