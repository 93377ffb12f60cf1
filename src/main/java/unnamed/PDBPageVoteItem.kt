package unnamed

/** A user who voted on a PDB page, with the types voted, as the page's record list shows it. */
interface PDBPageVoteItem {
    val userId: String?
    val username: String?
    val timestamp: Long
    val mbti: String?
    val bio: String?
    val userCover: String?
    val votes: List<String>
}
