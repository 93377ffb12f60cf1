package pdb.app.im.api.models

/** A member of a group chat as the member lists and mentions show it. */
interface GroupMember2 {
    val id: String
    val name: String
    val cover: String?
    val mbti: String
}
