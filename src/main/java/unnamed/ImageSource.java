/*
 * Models where an image comes from, either an asset name or a URL, each as a final class holding
 * one string. Every behavior is a static helper taking the raw string, and the instance methods
 * just pass their field to it. Code holding only the string can therefore apply the same rules,
 * and box wraps a string back into an instance.
 */
package unnamed;

public interface ImageSource {
    final class AssetSource implements ImageSource {
        public final String assetName;

        public AssetSource(String assetName) {
            this.assetName = assetName;
        }

        public static final ImageSource.AssetSource box(String assetName) {
            return new ImageSource.AssetSource(assetName);
        }

        public static String constructorImpl(String assetName) {
            // Rejects a null name; the constructor and box do no check of their own.
            NullSafety.checkParameterNotNull(assetName, "assetName");
            return assetName;
        }

        /**
         * Equal only to another AssetSource with an equal name; a UrlSource with the same text is
         * never equal, though both get the same hash.
         */
        public static boolean equalsImpl(String assetName, Object other) {
            if (!(other instanceof ImageSource.AssetSource)) {
                return false;
            }
            if (!NullSafety.isEqual(assetName, ((ImageSource.AssetSource) other).getAssetName())) {
                return false;
            }
            return true;
        }

        public static int hashCodeImpl(String assetName) {
            // Throws NullPointerException for a null name.
            return assetName.hashCode();
        }

        public static String toStringImpl(String assetName) {
            // e.g. "logo.png" gives Asset(assetName=logo.png).
            return "Asset(assetName=" + assetName + ")";
        }

        @Override
        public boolean equals(Object other) {
            return equalsImpl(this.assetName, other);
        }

        public final String getAssetName() {
            return this.assetName;
        }

        @Override
        public int hashCode() {
            return hashCodeImpl(this.assetName);
        }

        @Override
        public String toString() {
            return toStringImpl(this.assetName);
        }
    }

    final class UrlSource implements ImageSource {
        public final String url;

        public UrlSource(String url) {
            this.url = url;
        }

        public static final ImageSource.UrlSource box(String url) {
            return new ImageSource.UrlSource(url);
        }

        public static String constructorImpl(String url) {
            NullSafety.checkParameterNotNull(url, "url");
            return url;
        }

        /**
         * Same rule as AssetSource: only another UrlSource with an equal url matches.
         */
        public static boolean equalsImpl(String url, Object other) {
            if (!(other instanceof ImageSource.UrlSource)) {
                return false;
            }
            if (!NullSafety.isEqual(url, ((ImageSource.UrlSource) other).getUrl())) {
                return false;
            }
            return true;
        }

        public static int hashCodeImpl(String url) {
            return url.hashCode();
        }

        public static String toStringImpl(String url) {
            // e.g. "a.png" gives Url(url=a.png).
            return "Url(url=" + url + ")";
        }

        @Override
        public boolean equals(Object other) {
            return equalsImpl(this.url, other);
        }

        public final String getUrl() {
            return this.url;
        }

        @Override
        public int hashCode() {
            return hashCodeImpl(this.url);
        }

        @Override
        public String toString() {
            return toStringImpl(this.url);
        }
    }
}
