/*
 * Factory wraps each File in a FileFetcher, whose fetch opens that file as an okio source and
 * marks it as read from disk.
 */
package unnamed

import android.webkit.MimeTypeMap
import java.io.File
import okio.Path.Companion.toOkioPath

class FileFetcher(private val file: File) : Fetcher {

    override suspend fun fetch(): FetchRequest {
        val source = sourceOf(file.toOkioPath())
        // MimeTypeMap returns null for an unknown extension, so mimeType can be null.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileCopier.extension(file))
        return FetchRequest(source = source, mimeType = mimeType, dataSource = DataSource.DISK)
    }

    class Factory : Fetcher.Factory<File> {
        override fun create(data: File, options: ImageOptions, callbacks: FetchCallbacks): Fetcher {
            return FileFetcher(data)
        }
    }
}
