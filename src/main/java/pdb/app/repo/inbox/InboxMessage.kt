/*
 * Represents one inbox notification deserialized with Gson and exposes it through InboxItem: the
 * icon, the parsed target objects and the user title are each computed on first request and cached
 * in private fields. The raw target maps are turned into typed objects by ContentParser, and
 * tryRouter picks a Router destination from the "type" key of targetOpContent. preParseTarget
 * should run before the other accessors. It converts sourceCreators into the list that users()
 * returns, and it flags target content that cannot be parsed. userTitle and userSubTitle build
 * their text from that list, so a title built earlier would use sourceUsers instead.
 */
package pdb.app.repo.inbox

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.inSpans
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.spans.UserRouterSpan
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.analysis.AnalysisReplyDetailData
import pdb.app.repo.analysis.Author
import pdb.app.repo.award.Award
import pdb.app.repo.collections.CollectionInfo
import pdb.app.repo.post.Post
import pdb.app.repo.post.PostReplyDetail
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.user.UserItem
import pdb.app.wording.R.string
import unnamed.Analytics
import unnamed.AppContextHolder
import unnamed.ContentParser
import unnamed.CustomTypefaceSpan
import unnamed.BoardItem
import unnamed.GlideImageSpan
import unnamed.IconSizeSpan
import unnamed.IconSpan
import unnamed.InboxItem
import unnamed.SubcategoryItem
import com.google.gson.annotations.SerializedName
import unnamed.JsonParser
import unnamed.Logger3
import pdb.app.repo.profile.Subcategory
import unnamed.defaultProImageModel
import unnamed.dp
import unnamed.formatCount
import unnamed.getColorCompat

@Keep
data class InboxMessage(
    @SerializedName("createTimestamp")
    val createTimestamp: Long,
    @SerializedName("id")
    private val id: String,
    @SerializedName("notificationSource")
    val notificationSource: Int,
    @SerializedName("notificationType")
    val notificationType: Int,
    @SerializedName("sourceContent")
    val sourceContent: SourceContent?,
    @SerializedName("sourceTitle")
    val sourceTitle: String,
    @SerializedName("sourceUsers")
    val sourceUsers: List<Author>,
    @SerializedName("sourceCreators")
    val sourceCreators: List<Map<String, Any>>?,
    @SerializedName("targetContent")
    private val targetContent: Map<String, Any>?,
    @SerializedName("targetOpContent")
    private val targetOpContent: Map<String, Any>?,
    val award: Award? = null,
    var awardThanked: Boolean? = null
) : InboxItem {

    /**
     * Holds the first result of userTitle, which every later call returns unchanged.
     */
    private var userTitleCache: CharSequence? = null
    /**
     * Set only by icon() or preParseTarget(), so isUnknownMessage() reports false until one of
     * them has run.
     */
    private var isUnknownType = false
    private var userMoreText: String? = null

    /**
     * Returns null when sourceContent is null.
     */
    override fun content(): String? = sourceContent?.content

    override fun getId(): String = id

    /**
     * Every message reports itself as read, whatever its content.
     */
    override fun isRead(): Boolean = true

    override fun source(): InboxSource = InboxSource(notificationSource)

    private var icon: Int? = null

    /**
     * Resolves the drawable once and caches it. Types 10 and 11 share the award icon. Any other
     * value outside 1 to 11, such as 12, falls back to the system icon and marks the message as
     * unknown.
     */
    override fun icon(): Any? {
        if (icon == null) {
            icon = when (notificationType) {
                1 -> R.drawable.ic_mail
                2 -> R.drawable.ic_reply2
                3 -> R.drawable.ic_mention
                4 -> R.drawable.ic_vote_up_fill
                5 -> R.drawable.ic_follow
                6 -> R.drawable.ic_system
                7 -> R.drawable.ic_system_approve
                8 -> R.drawable.ic_system_decline
                9 -> R.drawable.ic_system_alert
                10 -> R.drawable.ic_award_colorful
                11 -> R.drawable.ic_award_colorful
                else -> {
                    isUnknownType = true
                    R.drawable.ic_system
                }
            }
        }
        return icon
    }

    private var targetContentObj: Any? = null

    @Suppress("UNCHECKED_CAST")
    override fun <T> targetContentObj(): T? {
        if (targetContent == null) return null
        if (targetContentObj == null) {
            targetContentObj = ContentParser.parse(targetContent)
        }
        return targetContentObj as T?
    }

    private var targetOpContentObj: Any? = null

    @Suppress("UNCHECKED_CAST")
    override fun <T> targetOpContentObj(): T? {
        if (targetOpContent == null) return null
        if (targetOpContentObj == null) {
            targetOpContentObj = ContentParser.parse(targetOpContent)
        }
        return targetOpContentObj as T?
    }

    /**
     * Reads the "type" key of the raw map without parsing it; a missing key gives null.
     */
    override fun targetType(): String? = targetContent?.get("type")?.toString()

    override fun targetOpType(): String? = targetOpContent?.get("type")?.toString()

    override fun timestamp(): Long {
        return createTimestamp
    }

    override fun title(context: Context): String {
        return sourceTitle
    }

    /**
     * Navigation depends only on the op content's "type" and ignores targetContent. Where a branch
     * forwards award?.id, it is null when the message carries no award. Any branch whose parsed
     * object is null does nothing.
     */
    override fun tryRouter() {
        when (targetOpType()) {
            "post" -> {
                targetOpContentObj<Post>()?.let {
                    Router.toPost(
                        it.id,
                        it.boardId(),
                        awardId = award?.id
                    )
                }
            }

            "analysis" -> {
                targetOpContentObj<AnalysisDetailData>()?.let { data ->
                    runCatching {
                        val analysisId = data.id
                        val profileId = data.profileId() ?: return
                        Router.toAnalysis(
                            analysisId,
                            profileId,
                            replyId = award?.id
                        )
                    }.onFailure {
                        data.profileId()?.let { Router.toProfile(it) }
                    }
                }
            }

            "profile" -> {
                targetOpContentObj<ProfileItem>()?.let {
                    Router.toProfile(it.id())
                }
            }

            "analysis_reply" -> {
                targetOpContentObj<AnalysisReplyDetailData>()?.let {
                    val replyId = it.id
                    val analysisId = it.analysisWithProfile.id
                    // A missing profile id returns from tryRouter entirely, so no route is taken.
                    val profileId = it.profileId() ?: return
                    Router.toAnalysisReply(
                        replyId,
                        analysisId,
                        profileId,
                        award?.id
                    )
                }
            }

            "post_reply" -> {
                targetOpContentObj<PostReplyDetail>()?.let {
                    Router.toPostReply(
                        it.id,
                        it.postId(),
                        it.boardId(),
                        award?.id
                    )
                }
            }

            "collection" -> {
                targetOpContentObj<CollectionInfo>()?.let {
                    Router.toCollection(null, null, it.id())
                }
            }

            "board" -> {
                targetOpContentObj<BoardItem>()?.let {
                    Router.toBoard(it.id)
                }
            }

            "subcategory" -> {
                targetOpContentObj<SubcategoryItem>()?.let {
                    Router.toSubcategory(it.id())
                }
            }

            else -> {
                Logger3.instance.i("Inbox", "Unknown type to router [${targetOpType()}]")
            }
        }
    }

    /**
     * Appends the pro and moderator badges of [userItem]; returns true when the user has a pro badge.
     */
    private fun bindBadges(
        textView: TextView,
        builder: SpannableStringBuilder,
        context: Context,
        userItem: UserItem,
        isMinePro: Boolean,
        proImgModel: Any? = defaultProImageModel()
    ): Boolean {
        // Each badge appears at most once, even if the user has several badges of the same type.
        // Each badge is drawn as an image span over a single space, preceded by a plain space, and
        // is sized to 16dp square.
        val badges = userItem.roleBadges()
        var hasPro = false
        if (!badges.isNullOrEmpty()) {
            val size = 16.dp
            val sizeSpan = IconSizeSpan(size, size)
            var isMod = false
            for (badge in badges) {
                when (badge.type) {
                    "proUser" -> hasPro = true
                    "mod" -> isMod = true
                }
            }
            if (hasPro) {
                builder.append(" ")
                builder.inSpans(
                    GlideImageSpan(textView, proImgModel ?: defaultProImageModel(), 16.dp, 16.dp),
                    RouterURLSpan("", { _ ->
                        if (isMinePro) {
                            AppToast.showSuccessMessage(context.getString(string.premium_wing_unlocked))
                        } else {
                            Router.tryRoute("pdb:///get_premium/0")
                            val analytics = Analytics.firebaseAnalytics
                            val bundle = Bundle()
                            bundle.putString("from", "wing_icon")
                            analytics.logEvent("getPremiumShow", bundle)
                        }
                    }),
                    sizeSpan
                ) {
                    append(" ")
                }
            }
            if (isMod) {
                builder.append(" ")
                builder.inSpans(
                    IconSpan(context, R.drawable.ic_flag_captain_with_bg),
                    IconSizeSpan(size, size)
                ) {
                    append(" ")
                }
            }
        }
        return hasPro
    }

    override fun userTitle(
        textView: TextView,
        context: Context,
        isPro: Boolean
    ): CharSequence? {
        // The cache ignores the arguments of later calls. A title first built with isPro false
        // keeps that behaviour for the pro badge even if a later call passes true.
        if (userTitleCache != null) return userTitleCache
        userTitleCache = when (users().size) {
            0 -> ""
            1 -> {
                // This branch applies when there is exactly one user. An AI friend gets a green
                // name followed by the ai_label drawable bounded to 16dp by 12dp. A pro user gets
                // an orange name. Anyone else gets a plain name. Badges are appended after the
                // name in every case.
                users().firstOrNull()?.let { item ->
                    val users = PBDTextView.SafeSpannableStringBuilder {

                    }
                    if (item is AIFriendBean) {
                        val color = context.getColorCompat(R.color.pbdgreen_05)
                        val span = ForegroundColorSpan(color)
                        users.inSpans(span) {
                            append(item.name())
                        }
                        users.append(" ")

                        val size = AppCompatResources.getDrawable(context, R.drawable.ic_ai_label)
                        size?.setBounds(0, 0, 16.dp, 12.dp)
                        val iconSpan = IconSpan(
                            context, R.drawable.ic_question,
                            icon = size
                        )

                        users.inSpans(iconSpan) {
                            append(" ")
                        }
                        users.append(" ")
                    } else if (item.isProUser()) {
                        val color = context.getColorCompat(
                            R.color.orange_premium
                        )
                        val proColorSpan = ForegroundColorSpan(color)
                        users.inSpans(proColorSpan) {
                            // With a single user, the join yields just that user's name.
                            append(users().joinToString("") { it.name().orEmpty() })
                        }
                    } else {
                        users.append(item.name())
                    }
                    bindBadges(
                        textView,
                        users,
                        context,
                        item,
                        isPro
                    )
                    SpannedString(users)
                } ?: ""
            }

            else -> {
                // This branch builds the title for two or more users. At most the first two names
                // are shown, separated by commas. Each name is tappable through UserRouterSpan and
                // is coloured orange for pro users and gray otherwise, with that user's badges
                // following it.
                val s = PBDTextView.SafeSpannableStringBuilder {

                }
                users().take(2).forEachIndexed { index, it ->
                    if (index > 0) s.append(",")

                    val span = UserRouterSpan(it.id.orEmpty(), null)
                    val color = context.getColorCompat(
                        if (it.isProUser()) {
                            R.color.orange_premium
                        } else {
                            R.color.gray_02
                        }
                    )
                    val colorSpan = ForegroundColorSpan(
                        color
                    )
                    s.inSpans(span, colorSpan) {
                        append(it.name())
                    }

                    bindBadges(
                        textView,
                        s,
                        context,
                        it,
                        isPro
                    )
                }
                // With five users, the text reads "A,B and" followed by x_others formatted with 3.
                // The UsersSpan over that count carries the full user list, not only the hidden
                // ones.
                if (users().size > 2) {
                    val span = CustomTypefaceSpan(Typeface.DEFAULT)
                    s.inSpans(span) {
                        append(" and ")
                    }

                    val usersSpan = UsersSpan(users(), "")
                    val colorSpan = ForegroundColorSpan(
                        context.getColorCompat(R.color.pbdgreen_04)
                    )
                    s.inSpans(usersSpan, colorSpan) {
                        append(
                            context.getString(
                                string.x_others,
                                formatCount(users().size - 2)
                            )
                        )
                    }
                }
                SpannedString(s)
            }
        }

        return userTitleCache
    }

    override fun isUnknownMessage(): Boolean = isUnknownType

    private var _sourceCreators: List<UserItem>? = null

    /**
     * Returns sourceUsers until preParseTarget has produced a creators list. The list stays null
     * when sourceCreators is absent or any entry fails to convert, so the fallback is used then
     * too.
     */
    override fun users(): List<UserItem> {
        if (_sourceCreators != null) {
            return _sourceCreators!!
        }
        return sourceUsers
    }

    /**
     * Forces both lazy parses. The message is marked unknown when targetContent exists but
     * ContentParser could not turn it into an object.
     */
    fun preParseTarget() {
        targetContentObj<Any?>()
        targetOpContentObj<Any?>()
        if (targetContent != null && targetContentObj == null)
            isUnknownType = true
        // Each creator map is serialized back to JSON and read into AIFriendBean when its "type"
        // is "community_ai_friend", and into Author otherwise. A failure on any single entry
        // discards the whole list.
        _sourceCreators = kotlin.runCatching<List<UserItem>?> {
            sourceCreators?.map {
                if (it["type"] == "community_ai_friend") {
                    JsonParser.get().fromJson(
                        JsonParser.get().toJson(it),
                        AIFriendBean::class.java
                    )
                } else {
                    JsonParser.get().fromJson(
                        JsonParser.get().toJson(it),
                        Author::class.java
                    )
                }
            }
        }.getOrNull()
    }

    override fun userSubTitle(): CharSequence? {
        // The subtitle comes from the first user only, and is null when there are no users. An AI
        // friend always gets the same resource string, id "0" uses the bio, and every other user
        // shows personalities.
        return users().firstOrNull()?.let {
            if (it is AIFriendBean) {
                AppContextHolder.get().getString(string.ai_default_reply_extra)
            } else if (it.id == "0") {
                it.bio()
            } else {
                it.personalities()
            }
        }
    }

    override fun isAwardThanked(): Boolean? {
        // Returns null unless both an award and a thanked flag are present, so callers can tell
        // "not applicable" apart from false.
        if (awardThanked == null || award == null) return null
        else return awardThanked
    }
}
