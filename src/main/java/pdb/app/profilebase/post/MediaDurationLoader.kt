/*
 * Reads a media file's duration in seconds, rounded up; a file with no duration metadata throws at
 * the !!, and release still runs in finally.
 */
package pdb.app.profilebase.post

import android.media.MediaMetadataRetriever
import java.io.File
import kotlin.math.ceil

class MediaDurationLoader(private val file: File) {
    @Suppress("BlockingMethodInNonBlockingContext")
    fun load(): Float {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
        mediaMetadataRetriever.setDataSource(file.absolutePath)
        val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
            .toLong()
        // Converts milliseconds to seconds: 12345 becomes 123 by integer division, then 12.3, then
        // 13.0.
        return ceil(duration / 100 / 10F)
        } finally {
            mediaMetadataRetriever.release()
        }
    }
}
