/*
 * Describes a profile entry whose id, title, cover, description, MBTI and xwx values and vote
 * count are required, while save, comment, vote, category and translation data are optional.
 * Optional members default through ProfileItemDefaults, which returns false, null, -1 or, for
 * allowVoting, true, and ignores setters, so implementations override only what their source
 * supplies. mbtiDisplay and xwxDisplay derive their text by passing the raw value and a
 * placeholder function, MaskedMbti or MaskedXwx, to MiscUtilsKt.orIfEmpty.
 */
package pdb.app.repo.profile;

import android.content.Context;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pdb.app.repo.analysis.Analysis;

import unnamed.MiscUtilsKt;
import unnamed.ResultItem;

public interface ProfileItem extends ResultItem {
    default boolean allowVoting() {
        return ProfileItemDefaults.allowVoting(this);
    }

    default String catIconUrl() {
        return ProfileItemDefaults.catIconUrl(this);
    }

    default int commentCount() {
        return ProfileItemDefaults.commentCount(this);
    }

    String coverUrl();

    String desc(Context context);

    default Map<String, String> i18nName() {
        return ProfileItemDefaults.i18nName(this);
    }

    default Map<String, String> i18nSubCat() {
        return ProfileItemDefaults.i18nSubCat(this);
    }

    String id();

    default boolean isCommented() {
        return ProfileItemDefaults.isCommented(this);
    }

    default boolean isDiffVoteMode() {
        return ProfileItemDefaults.isDiffVoteMode(this);
    }

    /**
     * The helper returns a primitive false that is boxed here, so the default is never null even
     * though the type allows it.
     */
    default Boolean isPersonalityTypeBlurred() {
        return ProfileItemDefaults.isPersonalityTypeBlurred(this);
    }

    default boolean isSavedByMe() {
        return ProfileItemDefaults.isSavedByMe(this);
    }

    default boolean isVoteByMe() {
        return ProfileItemDefaults.isVoteByMe(this);
    }

    String mbti();

    default String mbtiDisplay() {
        return ProfileItemDefaults.mbtiDisplay(this);
    }

    default int savedCount() {
        return ProfileItemDefaults.savedCount(this);
    }

    /**
     * The default ignores the value, so isPersonalityTypeBlurred keeps reporting false unless both
     * members are overridden.
     */
    default void setPersonalityTypeBlurred(Boolean blurred) {
        ProfileItemDefaults.setPersonalityTypeBlurred(this, blurred);
    }

    String title();

    /**
     * Like isPdbPage below, this default is inline rather than routed through ProfileItemDefaults.
     */
    default String propertyID() {
        return null;
    }

    default boolean isPdbPage() {
        return false;
    }

    /** Keeps the user's save locally; a no-op where no save count is held. */
    default void updateSave(boolean saved) {
    }

    default Analysis topAnalysis() {
        return ProfileItemDefaults.topAnalysis(this);
    }

    int voteCount();

    String xwx();

    default String xwxDisplay() {
        return ProfileItemDefaults.xwxDisplay(this);
    }

    public static abstract class ProfileItemDefaults {
        /**
         * Voting is allowed unless an implementation says otherwise; this is the only default here
         * that returns true.
         */
        public static boolean allowVoting(@NotNull ProfileItem profileItem) {
            return true;
        }

        @Nullable
        public static Map<String, String> i18nName(@NotNull ProfileItem profileItem) {
            return null;
        }

        @Nullable
        public static Map<String, String> i18nSubCat(@NotNull ProfileItem profileItem) {
            return null;
        }

        public static boolean isCommented(@NotNull ProfileItem profileItem) {
            return false;
        }

        public static boolean isDiffVoteMode(@NotNull ProfileItem profileItem) {
            return false;
        }

        public static boolean isSavedByMe(@NotNull ProfileItem profileItem) {
            return false;
        }

        public static boolean isVoteByMe(@NotNull ProfileItem profileItem) {
            return false;
        }

        /**
         * Callers must test for -1 before showing this as a number, since it marks an unknown
         * count.
         */
        public static int commentCount(@NotNull ProfileItem profileItem) {
            return -1;
        }

        public static boolean isPersonalityTypeBlurred(@NotNull ProfileItem profileItem) {
            return false;
        }

        /**
         * Supplies MaskedMbti, whose text is "XXXX", as the alternative to the raw mbti value.
         */
        public static String mbtiDisplay(@NotNull ProfileItem profileItem) {
            return MiscUtilsKt.orIfEmpty(profileItem.mbti(), MaskedMbti.INSTANCE);
        }

        @Nullable
        public static String catIconUrl(@NotNull ProfileItem profileItem) {
            return null;
        }

        /**
         * Returns -1 like commentCount, which keeps "no count" apart from zero saves.
         */
        public static int savedCount(@NotNull ProfileItem profileItem) {
            return -1;
        }

        @Nullable
        public static Analysis topAnalysis(@NotNull ProfileItem profileItem) {
            return null;
        }

        /**
         * Nothing is stored, so the blurred state cannot change through this default.
         */
        public static void setPersonalityTypeBlurred(@NotNull ProfileItem profileItem, Boolean blurred) {
        }

        /**
         * Supplies MaskedXwx, whose text is "XwX", as the alternative to the raw xwx value.
         */
        public static String xwxDisplay(@NotNull ProfileItem profileItem) {
            return MiscUtilsKt.orIfEmpty(profileItem.xwx(), MaskedXwx.INSTANCE);
        }
    }
}
