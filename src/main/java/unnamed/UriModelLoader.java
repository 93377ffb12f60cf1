/*
 * Lets a loader for GlideUrl models accept Uri models. handles accepts only the http and https
 * schemes, and buildLoadData wraps the Uri's string form in a GlideUrl and hands it to the
 * delegate. The nested factory builds that delegate from the multi-model factory for GlideUrl to
 * InputStream.
 */
package unnamed;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UriModelLoader implements ModelLoader {

    public static final Set SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new String[]{"http", "https"})));
    public final ModelLoader delegate;

    public UriModelLoader(ModelLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildUriLoadData((Uri) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return hasSupportedScheme((Uri) model);
    }

    public ModelLoader.LoadData buildUriLoadData(Uri uri, int width, int height, Options options) {
        GlideUrl glideUrl = new GlideUrl(uri.toString());
        return this.delegate.buildLoadData(glideUrl, width, height, options);
    }

    /**
     * The scheme match is exact and case-sensitive, so "HTTP" does not match. A Uri with no scheme
     * yields null, which the set does not contain.
     */
    public boolean hasSupportedScheme(Uri uri) {
        return UriModelLoader.SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    public static class UriLoaderFactory implements ModelLoaderFactory {
        @Override
        public void teardown() {
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new UriModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }
    }

}
