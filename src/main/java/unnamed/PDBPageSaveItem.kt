package unnamed

/** A user who saved a PDB page, as the page's record list shows it. */
interface PDBPageSaveItem {
    val userId: String?
    val username: String?
    val timestamp: Long
    val mbti: String?
    val bio: String?
    val userCover: String?
}
