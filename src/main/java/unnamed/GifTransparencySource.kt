/*
 * Passes a byte stream through unchanged except after each GIF graphic control header, where a
 * frame delay below 2 is rewritten. request pulls bytes from upstream into a private look-ahead
 * buffer. indexOf scans that buffer for the header. read copies everything through the header into
 * the sink, patches the delay field that follows, and repeats until no header remains in the
 * buffer.
 */
package unnamed

import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.ForwardingSource
import okio.Source

class GifTransparencySource(source: Source) : ForwardingSource(source) {
    private val buffer = Buffer()

    override fun read(sink: Buffer, byteCount: Long): Long {
        // Fills the look-ahead buffer up to byteCount. If the buffer is still empty, upstream is
        // exhausted, except that a zero-byte request reports 0.
        request(byteCount)
        if (buffer.size == 0L)
            return if (byteCount == 0L) 0L else -1L
        var totalBytesRead = 0L
        while (true) {
            val offset = indexOf(graphicControlHeader)
            if (offset == -1L) break
            // Copies bytes through the end of the header, leaving the packed byte and the
            // little-endian delay at the front of the buffer.
            totalBytesRead += readBuffered(sink, offset + 4)
            // A frame delay below 2 is rewritten to 10.
            if (request(5) && buffer[4] == 0x0.toByte()
                && (buffer[1].toUByte().toUInt() or (buffer[2].toUByte().toUInt() shl 8)) < 2u
            ) {
                // Example: the bytes after the header are 05 01 00 xx 00, so the delay is 1. The
                // sink gets 05 0A 00, and the three original bytes are skipped.
                sink.writeByte(buffer[0].toInt())
                sink.writeByte(0x0a)
                sink.writeByte(0x00)
                buffer.skip(3)
            }
        }
        // Tops up with plain buffered bytes only when the header loop delivered fewer than
        // requested.
        if (totalBytesRead < byteCount) {
            totalBytesRead += readBuffered(sink, byteCount - totalBytesRead)
        }
        return if (totalBytesRead == 0L) -1L else totalBytesRead
    }

    /**
     * Each search resumes one past the previous candidate for the first pattern byte, and the
     * buffer is extended before comparing. The result is -1 once no candidate remains.
     */
    fun indexOf(bytes: ByteString): Long {
        var offset: Long = -1L
        while (true) {
            offset = buffer.indexOf(bytes[0], offset + 1)
            if (offset == -1L || request(bytes.size.toLong()) && buffer.rangeEquals(offset, bytes)) {
                return offset
            }
        }
    }

    /**
     * True only if the buffer already holds byteCount bytes or a single upstream read supplies
     * exactly the shortfall.
     */
    fun request(byteCount: Long): Boolean {
        if (buffer.size >= byteCount) return true
        val needed = byteCount - buffer.size
        return super.read(buffer, needed) == needed
    }

    fun readBuffered(sink: Buffer, byteCount: Long): Long =
        MathUtils.coerceAtLeast(buffer.read(sink, byteCount), 0)

    companion object {
        private val graphicControlHeader = "0021F904".decodeHex()
    }
}
