/*
 * Abstract, closeable view of one cache entry, exposing metadata and data paths, a data source and
 * an optional editor.
 */
package unnamed

import java.io.Closeable
import okio.BufferedSource
import okio.Path

sealed class CacheSnapshot : Closeable {

    abstract fun openEditor(): Editor?
    abstract fun getMetadataPath(): Path
    abstract fun getDataPath(): Path
    abstract fun getDataSource(): BufferedSource

    abstract class Editor
}
