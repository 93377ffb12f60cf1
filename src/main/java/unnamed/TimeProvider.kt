package unnamed

/**
 * The clock AttachmentUrlChecker compares a signed URL's Expires against: Unix time in seconds,
 * the unit of that query parameter.
 */
object TimeProvider {
    fun currentTime(): Long = System.currentTimeMillis() / 1000
}
