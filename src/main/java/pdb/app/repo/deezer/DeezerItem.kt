package pdb.app.repo.deezer

/** A row of the music picker: a track, or the "no music" header. */
interface DeezerItem {
    val id: String
    val artistName: String?
    val musicName: String
    val cover: String?

    /** The clip that plays. */
    val url: String

    /** Where the track comes from: "deezer" for Deezer tracks. */
    fun provider(): String = DefaultProvider.provider(this)

    object DefaultProvider {
        fun provider(item: DeezerItem): String = if (item is Track) "deezer" else "unknown"
    }
}
