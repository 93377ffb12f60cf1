package unnamed

/** Told how many stories a profile has and how far playback is (story index plus the shown fraction). */
interface StoryProgressListener {
    fun setItemCount(itemCount: Int)

    fun setProgress(progress: Float)
}
