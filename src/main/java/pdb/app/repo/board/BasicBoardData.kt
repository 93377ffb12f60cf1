/*
 * Holds one board as parsed from JSON by Gson and exposes it through the BoardItem interface for
 * display and join handling. Joining or leaving changes the private relation string through
 * updateJoinState, and joinState() maps it back to an integer code. The same calls move a local
 * member offset, so memberCount() reflects the user's own joins and leaves without a new fetch.
 * The source accessors read fields of the nested source object and return null when source is
 * absent.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Image
import pdb.app.repo.analysis.Author
import unnamed.BoardItem

@Keep
data class BasicBoardData(
    @SerializedName("boardConstraints")
    val boardConstraints: List<String>?,
    @SerializedName("boardModPrivileges")
    val boardModPrivileges: List<String>?,
    @SerializedName("id")
    override val id: String,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("isBanned")
    val _isBanned: Boolean,
    @SerializedName("isBoardMod")
    val isBoardMod: Boolean,
    @SerializedName("isModerated")
    val isModerated: Boolean,
    @SerializedName("memberCount")
    val memberCount: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("postCount")
    val postCount: Int,
    @SerializedName("relatedBoards")
    val relatedBoards: List<RelatedBoard>?,
    @SerializedName("source")
    val source: Source?,
    @Suppress("SpellCheckingInspection")
    // will not be null.
    @SerializedName("wiki")
    val wiki: String,
    @SerializedName("userBoardRelation")
    /* Enum of "joined", "joinPending", "none" */
    private var userBoardRelation: String,
    @SerializedName("joinBoardStrategy")
    private val joinBoardStrategy: String,
    @SerializedName("canPostImage")
    override val canPostImage: Boolean = false,
    @SerializedName("canPostAudio")
    override val canPostAudio: Boolean = false,
    @SerializedName("topMembers")
    val topMembers: List<Author>? = null

) : BoardItem {
    /**
     * Offset added to the server count: plus one for each call with state 2, minus one when a
     * joined board is left. It lives only in this object and is lost when the data is parsed
     * again.
     */
    private var localIncreaseMember = 0

    override fun canJoin(): Boolean = super.canJoin()

    override fun isBanned() = _isBanned

    override fun viewStyle(): Int = super.viewStyle()

    override val viewType: Int
        get() = 2

    override fun unreadCount(): Int? = null

    override fun showUnreadCount(): Boolean = super.showUnreadCount()

    override fun updateUnread(unread: Int) {
        super.updateUnread(unread)
    }

    override fun name(): String = name

    // 2 = joined, 1 = pending, anything else = left
    override fun updateJoinState(state: Int) {
        // Moving to pending (1) leaves the offset unchanged. Repeated calls with state 2 each add
        // one again.
        this.userBoardRelation = when (state) {
            2 -> {
                localIncreaseMember++
                "joined"
            }
            1 -> "joinPending"
            else -> {
                // Every state other than 1 and 2 subtracts one, but only when leaving a joined board.
                if (userBoardRelation == "joined") localIncreaseMember--
                "none"
            }
        }
    }

    // 3 = banned, 2 = joined, 1 = pending, 0 = none
    override fun joinState(): Int {
        // The ban check comes first, so a banned user whose relation is still "joined" reports 3,
        // not 2.
        return when {
            isBanned() -> {
                3
            }
            userBoardRelation == "joined" -> {
                2
            }
            userBoardRelation == "joinPending" -> {
                1
            }
            else -> {
                0
            }
        }
    }

    /**
     * Example: server count 10, join gives 11, then leave gives 10 again.
     */
    override fun memberCount(): Long = (memberCount + localIncreaseMember).toLong()

    override fun desc(): String? = wiki

    /**
     * Null when the board has no image.
     */
    override fun coverUrl(): String? = image?.picURL

    override fun joinBoardStrategy(): String = joinBoardStrategy

    override fun boardConstraints(): List<String>? = boardConstraints

    fun id() = id

    fun sourceType(): String? {
        return source?.type
    }

    fun relativeProfileId(): String? {
        return source?.profileID
    }

    fun ownSubcategoryName(): String? {
        return source?.subcategoryName
    }

    fun relativeCategoryId(): String? {
        return source?.categoryID
    }

    fun relativeProfileListId(): String? {
        return source?.subcategoryID
    }

    /**
     * One entry for each related board, null where that board has no image, and null if
     * relatedBoards is missing.
     */
    fun relativeBoardCovers() = this.relatedBoards?.map { it.image?.picURL }

    @Suppress("SpellCheckingInspection")
    fun wiki() = wiki

    fun postCount() = postCount
}
