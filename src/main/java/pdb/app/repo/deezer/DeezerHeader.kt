package pdb.app.repo.deezer

/** The picker's first row: choose no music. */
object DeezerHeader : DeezerItem {
    override val id: String = ""
    override val artistName: String? = null
    override val musicName: String = ""
    override val cover: String? = null
    override val url: String = ""
}
