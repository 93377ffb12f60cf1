package unnamed

/** Told how far the download of an image URL has got ([progress] in percent). */
interface CacheProgressListener {
    fun onProgress(url: String, fromCache: Boolean, progress: Int, bytesRead: Long, totalBytes: Long)
}
