/*
 * Wraps a reply target read from JSON (by Gson, given the annotations) as a CommunityPost, so it
 * can be passed wherever a post is shown. The post's author is resolved in two steps: preParse
 * converts the optional raw creator map into a typed user and caches it, and every author-derived
 * getter reads through creatorUser, which prefers that cached user over the plain author field.
 * Votes, counts, timestamp and board id are fixed values rather than data.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.Author
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem
import unnamed.JsonParser

@Keep
data class ReplyTo(
    @SerializedName(
        value = "comment", alternate = ["content"]
    )
    val comment: String,
    @SerializedName(value = "id")
    val id: String,
    @SerializedName(value = "type")
    val type: String,
    @SerializedName(value = "author")
    val author: Author?,
    @SerializedName(value = "creator")
    val creator: Map<String, Any?>? = null
) : CommunityPost {


    // Turns the raw creator map into an AI friend or an author; a failed parse leaves no creator
    fun preParse() {
        // Without a creator map nothing changes, so author() falls back to the author field; call
        // this once after parsing and before reading any author getter.
        if (creator != null) {
            _aiCreator = runCatching {
                // The map is serialized back to JSON and parsed again into a concrete class,
                // chosen by its type entry.
                if (creator?.get("type") == "community_ai_friend") {
                    JsonParser.instance().fromJson(
                        JsonParser.instance().toJson(creator),
                        AIFriendBean::class.java
                    )
                } else
                    JsonParser.instance().fromJson(
                        JsonParser.instance().toJson(creator), Author::class.java
                    )
            }.getOrNull()
        }
    }

    /**
     * Holds whichever user preParse produced; a null result lets the declared author show through.
     */
    private val creatorUser: UserItem?
        get() = _aiCreator ?: author

    /**
     * Declared in the body, so it is left out of the generated equals, hashCode and copy, and a
     * copy starts with null here until preParse runs again.
     */
    private var _aiCreator: UserItem? = null

    override fun id(): String = id

    override fun author(): UserItem? = creatorUser

    override fun title(): String? = null

    override fun content(): String = comment

    override fun isVoteUp(): Boolean = false

    override fun isVoteDown(): Boolean = false

    override fun voteUpCount(): Int = 0

    override fun voteDownCount(): Int = 0

    override fun commentCount(): Int = 0

    override fun isBoardDetailScene(): Boolean =
        true

    override fun boardId(): String = ""

    override fun timestamp(): Long = 0

    override fun authorCoverUrl(): String? = creatorUser?.coverUrl()

    override fun isDeleted(): Boolean = false

    override fun updateVote(voteType: VoteType) {}

    override fun authorUsername(): String = creatorUser?.name() ?: ""

    override fun authorUserId(): String = creatorUser?.id ?: ""

    /**
     * No separate formatted text is kept; the comment string is returned as is.
     */
    override fun richContent(): CharSequence {
        return content()
    }
}
