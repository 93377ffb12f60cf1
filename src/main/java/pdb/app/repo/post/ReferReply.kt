/*
 * Represents a reply item, optionally pointing at the reply it answers, as a community post built
 * from deserialized JSON. preParse must run after parsing: it resolves the raw creator map into a
 * UserItem, which then overrides author for every author getter. Edits arrive through
 * updateTitleContent or editContent, which overwrite content locally and rerun parseFunctions.
 * Counters and vote state return fixed values.
 */
package pdb.app.repo.post

import android.content.Context
import androidx.annotation.Keep
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem
import unnamed.ContentItemBase
import unnamed.CommentEditData
import com.google.gson.annotations.SerializedName
import unnamed.JsonParser
import unnamed.UpdatePostBusEvent

@Keep
data class ReferReply(
    @SerializedName("author")
    val author: Author,
    @SerializedName("content")
    private var content: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("replyTo")
    val replyTo: ReplyTo?,
    @SerializedName("type")
    val type: String,
    @SerializedName("images")
    private val images: List<PostImage>?,
    val audios: List<Audio>?,
    private var functionList: List<ContentFunction>? = null,
    /**
     * 创建者原始数据, 在 preParse 中按 type 解析.
     */
    @SerializedName("creator")
    val creator: Map<String, Any>? = null
) : ContentItemBase(), CommunityPost {

    private var localImages: List<PostImage>? = null

    private var localAudios: List<Audio>? = null

    /**
     * Round-trips the creator map through JSON to get a typed object: type community_ai_friend
     * becomes AIFriendBean, and any other type becomes Author. A parse failure yields null, so
     * author stays in use, and a null creator leaves _aiCreator untouched. The referenced reply is
     * pre-parsed too.
     */
    fun preParse() {
        if (creator != null) {
            _aiCreator = runCatching {
                if (creator?.get("type") == "community_ai_friend") {
                    JsonParser.instance().fromJson(JsonParser.instance().toJson(creator), AIFriendBean::class.java)
                } else {
                    JsonParser.instance().fromJson(JsonParser.instance().toJson(creator), Author::class.java)
                }
            }.getOrNull()
        }

        replyTo?.preParse()
    }

    override fun isReply() = true

    override fun alignMarginDP(): Int? = 42

    /**
     * Written only by preParse; until then _creator falls back to author.
     */
    private var _aiCreator: UserItem? = null

    // 解析出的创建者优先, 否则使用 author
    private val _creator: UserItem
        get() = _aiCreator ?: author

    override fun id(): String = id

    override fun author(): UserItem = _creator

    override fun content(): String = content

    /**
     * Images from updateTitleContent take precedence; a null image list in that event falls back
     * to the server images.
     */
    override fun postImages(): List<PostImage>? = localImages ?: images

    override fun isBoardDetailScene(): Boolean = false

    /**
     * Counts are fixed at -1 here, and the vote flags below are likewise fixed at false.
     */
    override fun commentCount(): Int = -1

    override fun voteUpCount(): Int = -1

    override fun voteDownCount(): Int = -1

    override fun timestamp(): Long = 0

    override fun title(): String? = null

    override fun isVoteUp(): Boolean = false

    override fun isVoteDown(): Boolean = false

    override fun authorUsername(): String? = _creator.name()

    override fun authorUserId(): String? = _creator.id

    override fun authorCoverUrl(): String? = _creator.coverUrl()

    override fun isDeleted(): Boolean = false

    override fun boardId(): String = ""

    override fun authorExtra(context: Context): CharSequence? {
        // Only an Author creator carries a title; an AIFriendBean creator gives null.
        return (_creator as? Author)?.userTitle
    }

    override fun voteLabels(): List<String>? = null

    override fun referId(): String? = replyTo?.id

    override fun referSummary(): String? = null

    override fun viewType(): Int = 1

    override fun updateVote(voteType: VoteType) {
        super.updateVote(voteType)
    }

    override fun replyUserId(): String? {
        return replyTo?.author()?.id
    }

    override fun replyUsername(): String? {
        return replyTo?.author()?.name()
    }

    override fun replyToAuthor(): UserItem? {
        return replyTo?.author()
    }

    override fun isEdited(): Boolean? = false

    /**
     * Replaces content, images and audios with the event's values; functionList is kept unless the
     * event carries one. parseFunctions then reruns on the resulting list.
     */
    override fun updateTitleContent(updatePostBusEvent: UpdatePostBusEvent) {
        content = updatePostBusEvent.content
        localImages = updatePostBusEvent.images
        localAudios = updatePostBusEvent.audios
        updatePostBusEvent.functionList?.let { functionList = it }
        parseFunctions(functionList, mentionedAI())

    }

    /**
     * Like updateTitleContent, but changes only the text and functions; images stay as they were.
     */
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        newContent.functionList?.let { functionList = it }
        parseFunctions(functionList, mentionedAI())
    }

    override fun functionList(): List<ContentFunction>? {
        return functionList
    }
}
