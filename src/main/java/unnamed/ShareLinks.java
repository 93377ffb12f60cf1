/*
 * Builds shareable web links for boards, collections, comments, posts, profiles, users and
 * personalities, and hands a link to the system share sheet. The domain is resolved once, lazily,
 * through DomainSupplier. Most builders first log a Firebase Analytics "share" event with
 * content_type and item_id, then join the path segments. buildProfileLink and buildPersonalityLink
 * log nothing. slugify turns display names into path pieces, and sendShareIntent wraps a URL in a
 * plain-text SEND intent shown through a chooser.
 */
package unnamed;

import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.text.Regex;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.google.firebase.Firebase;
import com.google.firebase.analytics.AnalyticsKt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ParametersBuilder;
import com.safedk.android.utils.Logger;

import java.util.Locale;

import pdb.app.repo.collections.CollectionInfo;

public final class ShareLinks {
    public static final ShareLinks INSTANCE;
    /**
     * Lazy holder for the domain. The preference is read and logged only on the first getDomain
     * call, and later preference changes are not seen for the rest of the process.
     */
    public static final Lazy domain$delegate;

    static {
        INSTANCE = new ShareLinks();
        domain$delegate = LazyKt.lazy(DomainSupplier.INSTANCE);
    }

    /**
     * For example, boardId "42" and boardName "Cool Board!" give domain + "/topic/42/cool-board";
     * only the name is slugified.
     */
    public final String buildBoardShareLink(String boardId, String boardName) {
        Intrinsics.checkNotNullParameter(boardId, "boardId");
        Intrinsics.checkNotNullParameter(boardName, "boardName");
        String slug = slugify(boardName);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "board");
        builder.param("item_id", boardId);
        analytics.logEvent("share", builder.getBundle());
        return getDomain() + "/topic/" + boardId + "/" + slug;
    }

    public final String buildProfileLink(String pid, String cid) {
        Intrinsics.checkNotNullParameter(pid, "pid");
        Intrinsics.checkNotNullParameter(cid, "cid");
        // Both ids are appended as given into the query string, for example "?pid=7&cid=3".
        String link = INSTANCE.getDomain() + "/profile?pid=" + pid + "&cid=" + cid;
        Intrinsics.checkNotNullExpressionValue(link, "toString(...)");
        return link;
    }

    public final String buildCollectionShareLink(CollectionInfo collection) {
        Intrinsics.checkNotNullParameter(collection, "collection");
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "collection");
        builder.param("item_id", collection.id());
        analytics.logEvent("share", builder.getBundle());
        // The id is used as given and the name is slugified, for example id "9" and name "My
        // Faves" give "/collection/9/my-faves".
        return getDomain() + "/collection/" + collection.id() + "/" + slugify(collection.name());
    }

    public final String buildCommentShareLink(String commentId, String profileId) {
        Intrinsics.checkNotNullParameter(commentId, "commentId");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "comment");
        builder.param("item_id", commentId);
        analytics.logEvent("share", builder.getBundle());
        // Unlike the board link, the profile id goes into a query parameter rather than the path.
        return getDomain() + "/comment/" + commentId + "?profileID=" + profileId;
    }

    public final String buildPersonalityLink(String personality, String personalityId, String category) {
        Intrinsics.checkNotNullParameter(personality, "personality");
        StringBuilder builder = new StringBuilder();
        builder.append(INSTANCE.getDomain());
        builder.append("/profile?personality=");
        builder.append(personality);
        // A null personalityId or category leaves its parameter out. For example ("INTJ", null,
        // "3") gives domain + "/profile?personality=INTJ&cid=3".
        if (personalityId != null) {
            builder.append("&pid=");
            builder.append(personalityId);
        }
        if (category != null) {
            builder.append("&cid=");
            builder.append(category);
        }
        String link = builder.toString();
        Intrinsics.checkNotNullExpressionValue(link, "toString(...)");
        return link;
    }

    public final String buildPostShareLink(String postId, String boardId) {
        Intrinsics.checkNotNullParameter(postId, "postId");
        Intrinsics.checkNotNullParameter(boardId, "boardId");
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "post");
        builder.param("item_id", postId);
        analytics.logEvent("share", builder.getBundle());
        return getDomain() + "/post/" + postId + "?boardID=" + boardId;
    }

    public final String buildProfileTypeShareLink(String profileId, String profileName, String subcategory) {
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(profileName, "profileName");
        Intrinsics.checkNotNullParameter(subcategory, "subcategory");
        // Both name and subcategory are slugified and joined with dashes. For example id "7", name
        // "Blue Fox" and subcategory "Movies" give
        // "/profile/7/blue-fox-movies-mbti-personality-type".
        String slug = slugify(profileName);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "profile");
        builder.param("item_id", profileId);
        analytics.logEvent("share", builder.getBundle());
        return getDomain() + "/profile/" + profileId + "/" + slug + "-" + slugify(subcategory) + "-mbti-personality-type";
    }

    public final String buildSubcategoryShareLink(String pid, String cid, String subCatId) {
        Intrinsics.checkNotNullParameter(pid, "pid");
        Intrinsics.checkNotNullParameter(cid, "cid");
        Intrinsics.checkNotNullParameter(subCatId, "subCatId");
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "subcategory");
        builder.param("item_id", subCatId);
        analytics.logEvent("share", builder.getBundle());
        // The analytics item_id is the subcategory id, while the link also carries pid and cid.
        return getDomain() + "/profile?pid=" + pid + "&cid=" + cid + "&sub_cat_id=" + subCatId;
    }

    public final String buildUserShareLink(String userId) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        ParametersBuilder builder = new ParametersBuilder();
        builder.param("content_type", "user");
        builder.param("item_id", userId);
        analytics.logEvent("share", builder.getBundle());
        // The user id goes straight into the path after "/u/".
        return getDomain() + "/u/" + userId;
    }

    public final String getDomain() {
        // The first call runs DomainSupplier; later calls return the cached string.
        return (String) domain$delegate.getValue();
    }

    // Lowercases, drops everything but digits, letters and spaces, and joins words with dashes
    public final String slugify(String str) {
        String lower = str.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        // Non-matching characters are removed before dashes are added, so "A - B" becomes "a  b"
        // and then "a-b". Accented letters and all punctuation vanish, so an all-symbol name gives
        // an empty slug.
        String regex = new Regex("[^0-9a-z ]").replace(lower, "");
        // Only spaces survive the first regex, so this collapses runs of spaces into one dash;
        // "hello  world 2" becomes "hello-world-2".
        return new Regex("\\s+").replace(regex, "-");
    }

    public final void sendShareIntent(Context context, String url, Lifecycle lifecycle, String text) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", url);
        intent.setType("text/plain");
        // A null title leaves the chooser with its default heading.
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, for
        // example when an application context is passed.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any throwable from starting the chooser is logged under "Share" and swallowed, so
            // callers never see a share failure.
            startActivityLogged(context, chooser);
        } catch (Throwable it) {
            AppLogger.INSTANCE.error("Share", null, it);
        }
    }

    /**
     * Writes a log line, then starts the intent; a null intent is a no-op after logging.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Bridge for defaulted arguments: bit 4 of mask resets lifecycle to null and bit 8 resets
     * text, so mask 12 clears both before delegating.
     */
    public static void sendShareIntent$default(ShareLinks share, Context context, String url, Lifecycle lifecycle, String text, int mask, Object o) {
        if ((mask & 4) != 0) {
            lifecycle = null;
        }
        if ((mask & 8) != 0) {
            text = null;
        }
        share.sendShareIntent(context, url, lifecycle, text);
    }
}
