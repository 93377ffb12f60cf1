/*
 * Declares how a bitmap pool keys, stores, fetches and evicts bitmaps, keyed either from a bitmap
 * or from width, height and config.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Storage strategy for reusable {@link android.graphics.Bitmap}s.
 */
public interface BitmapPoolStrategy {
    String keyFor(Bitmap bitmap);

    String keyForSize(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    int getSize(Bitmap bitmap);

    Bitmap removeLast();
}
