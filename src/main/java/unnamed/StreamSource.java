/*
 * Accepts a StreamProvider that yields InputStreams from next(), plus an onReady hook.
 */
package unnamed;

import java.io.InputStream;

public interface StreamSource {
    void setInputProvider(StreamSource.StreamProvider provider);

    void onReady();

    public interface StreamProvider {
        public InputStream next();
    }
}
