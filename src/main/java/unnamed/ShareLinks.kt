/*
 * Builds the app's web links for boards, posts, comments, profiles, collections, subcategories and
 * users on one cached domain, and opens the system share sheet for a link or text. Most builders
 * also log a Firebase Analytics "share" event while building, so building a link only to show it
 * still counts as a share; buildProfileLink and buildPersonalityLink log nothing. Names placed in
 * a path first go through slugify. Every share entry point ends in sendShareIntent, which sends
 * plain text with ACTION_SEND.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent
import java.util.Locale
import pdb.app.repo.collections.CollectionInfo

object ShareLinks {
    // Resolved on first use and then cached for the life of the process.
    private val domainValue: String by lazy { DomainSupplier.INSTANCE.invoke() as String }

    fun getDomain(): String = domainValue

    /**
     * Logs one "share" event each time a builder runs, whether or not the link is then sent.
     */
    private fun logShare(contentType: String, itemId: String) {
        Firebase.analytics.logEvent("share") {
            param("content_type", contentType)
            param("item_id", itemId)
        }
    }

    fun buildBoardShareLink(boardId: String, boardName: String): String {
        // Letters outside a-z are dropped, not transliterated. For example, "Café Night!" becomes
        // "caf night" and then "caf-night".
        val slug = slugify(boardName)
        logShare("board", boardId)
        return "$domainValue/topic/$boardId/$slug"
    }

    /**
     * Unlike most builders, this one logs no share event.
     */
    fun buildProfileLink(pid: String, cid: String): String = "$domainValue/profile?pid=$pid&cid=$cid"

    fun buildCollectionShareLink(collection: CollectionInfo): String {
        logShare("collection", collection.id())
        return "$domainValue/collection/${collection.id()}/${slugify(collection.name())}"
    }

    /**
     * This alias logs the "collection" event, like the builder it calls.
     */
    fun collectionLink(collection: CollectionInfo): String = buildCollectionShareLink(collection)

    fun buildCommentShareLink(commentId: String, profileId: String): String {
        logShare("comment", commentId)
        return "$domainValue/comment/$commentId?profileID=$profileId"
    }

    /** pid and cid are added only when they are not null. No event is logged. */
    fun buildPersonalityLink(personality: String, personalityId: String?, category: String?): String {
        val builder = StringBuilder()
        builder.append(domainValue).append("/profile?personality=").append(personality)
        if (personalityId != null) builder.append("&pid=").append(personalityId)
        if (category != null) builder.append("&cid=").append(category)
        return builder.toString()
    }

    fun buildPostShareLink(postId: String, boardId: String): String {
        logShare("post", postId)
        return "$domainValue/post/$postId?boardID=$boardId"
    }

    /**
     * postLink and postUrl both log a "post" share event through buildPostShareLink.
     */
    fun postLink(postId: String, boardId: String): String = buildPostShareLink(postId, boardId)

    fun postUrl(postId: String, boardId: String): String = buildPostShareLink(postId, boardId)

    fun buildProfileTypeShareLink(profileId: String, profileName: String, subcategory: String): String {
        val slug = slugify(profileName)
        logShare("profile", profileId)
        // For example, name "Ann Lee" and subcategory "Star Films" give
        // /profile/{profileId}/ann-lee-star-films-mbti-personality-type.
        return "$domainValue/profile/$profileId/$slug-${slugify(subcategory)}-mbti-personality-type"
    }

    fun buildSubcategoryShareLink(pid: String, cid: String, subCatId: String): String {
        logShare("subcategory", subCatId)
        return "$domainValue/profile?pid=$pid&cid=$cid&sub_cat_id=$subCatId"
    }

    fun buildUserShareLink(userId: String): String {
        logShare("user", userId)
        return "$domainValue/u/$userId"
    }

    /** Lowercases, drops everything but digits, letters and spaces, and joins words with dashes. */
    fun slugify(str: String): String =
        str.lowercase(Locale.ROOT).replace(Regex("[^0-9a-z ]"), "").replace(Regex("\\s+"), "-")

    /**
     * Opens the system chooser to share [url]. [itemType] names what is shared (Post, Comment, ...)
     * for the share event.
     */
    fun sendShareIntent(
        context: Context,
        url: String,
        lifecycle: Lifecycle? = null,
        text: String? = null,
        itemType: String? = null,
    ) {
        // The "share_intent" event carries only the item type, not the shared url.
        if (itemType != null) {
            Firebase.analytics.logEvent("share_intent") { param("content_type", itemType) }
        }
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, url)
            type = "text/plain"
        }
        // Any failure to start the chooser is logged under "Share" and swallowed.
        try {
            val chooser = Intent.createChooser(intent, null)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs a new task, so the flag is added only in that case.
            if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Throwable) {
            Logger3.error("Share", e)
        }
    }

    fun share(context: Context, url: String, lifecycle: Lifecycle? = null) = sendShareIntent(context, url, lifecycle)

    fun shareLink(context: Context, url: String) = sendShareIntent(context, url)

    /**
     * The text goes out as EXTRA_TEXT, exactly as a url would.
     */
    fun shareText(context: Context, text: String) = sendShareIntent(context, text)
}
