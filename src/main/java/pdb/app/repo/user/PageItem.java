/*
 * Describes a page entry by profile id, localized title, type string, a count with its description
 * and cover URLs, leaving all but the type check to implementers. A shared tracker stores, per
 * user, a flag that page creation was seen.
 */
package pdb.app.repo.user;

import android.content.Context;

import java.util.List;

import unnamed.Analytics2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public interface PageItem {
    public String profileId();

    public String title(Context context);

    /**
     * True for a type of "pdbPage" in any letter case, such as "PDBPAGE"; a null type gives false.
     */
    public default boolean isPDBPage() {
        return PageTypeChecks.isPdbPageType(this);
    }

    public String type();

    public int countInfo();

    public String countDesc();

    public List<?> coverUrls();

    public final static SeenTracker Companion = SeenTracker.INSTANCE;

    public abstract static class PageTypeChecks {
        public static boolean isPdbPageType(PageItem pageItem) {
            return StringsKt.equals("pdbPage", pageItem.type(), true);
        }
    }

    public final static class SeenTracker {
        // Stores a per-user flag that the page creation was seen.
        public void markCreateSeen(String userID) {
            Intrinsics.checkNotNullParameter(userID, "userID");
            // For user "42" the key is pdbPageCreateSeen_42, and nothing here ever resets it.
            Analytics2.Companion.getStore().putBoolean("pdbPageCreateSeen_" + userID, true);
        }

        public final static SeenTracker INSTANCE = new SeenTracker();
    }
}
