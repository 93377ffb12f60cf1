package unnamed

/** Hears how far the download of an image ([url]) has got; see [ImagePreloader]. */
interface ProgressListener {
    fun onProgress(url: String, isComplete: Boolean, percent: Int, bytesRead: Long, totalBytes: Long)
}
