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
        return ProfileItemDefaults.allowVoting2(this);
    }

    default String catIconUrl() {
        return ProfileItemDefaults.catIconUrl2(this);
    }

    default int commentCount() {
        return ProfileItemDefaults.commentCount2(this);
    }

    String coverUrl();

    String desc(Context context);

    default Map i18nName() {
        return ProfileItemDefaults.i18nName2(this);
    }

    default Map i18nSubCat() {
        return ProfileItemDefaults.i18nSubCat2(this);
    }

    String id();

    default boolean isCommented() {
        return ProfileItemDefaults.isCommented2(this);
    }

    default boolean isDiffVoteMode() {
        return ProfileItemDefaults.isDiffVoteMode2(this);
    }

    default Boolean isPersonalityTypeBlurred() {
        return ProfileItemDefaults.isPersonalityTypeBlurred2(this);
    }

    default boolean isSavedByMe() {
        return ProfileItemDefaults.isSavedByMe2(this);
    }

    default boolean isVoteByMe() {
        return ProfileItemDefaults.isVoteByMe2(this);
    }

    String mbti();

    default String mbtiDisplay() {
        return ProfileItemDefaults.mbtiDisplay2(this);
    }

    default int savedCount() {
        return ProfileItemDefaults.savedCount2(this);
    }

    default void setPersonalityTypeBlurred(Boolean blurred) {
        ProfileItemDefaults.setPersonalityTypeBlurred2(this, blurred);
    }

    String title();

    String propertyID();

    default boolean isPdbPage() {
        return false;
    }

    /** Keeps the user's save locally; a no-op where no save count is held. */
    default void updateSave(boolean saved) {
    }

    default Analysis topAnalysis() {
        return ProfileItemDefaults.topAnalysis2(this);
    }

    int voteCount();

    String xwx();

    default String xwxDisplay() {
        return ProfileItemDefaults.xwxDisplay2(this);
    }

    public static abstract class ProfileItemDefaults {
        /**
         * Voting is allowed unless an implementation says otherwise.
         */
        public static boolean allowVoting2(@NotNull ProfileItem profileItem) {
            return true;
        }

        @Nullable
        public static Map i18nName2(@NotNull ProfileItem profileItem) {
            return null;
        }

        @Nullable
        public static Map i18nSubCat2(@NotNull ProfileItem profileItem) {
            return null;
        }

        public static boolean isCommented2(@NotNull ProfileItem profileItem) {
            return false;
        }

        public static boolean isDiffVoteMode2(@NotNull ProfileItem profileItem) {
            return false;
        }

        public static boolean isSavedByMe2(@NotNull ProfileItem profileItem) {
            return false;
        }

        public static boolean isVoteByMe2(@NotNull ProfileItem profileItem) {
            return false;
        }

        /**
         * Returns -1 rather than 0, so callers can tell "no count supplied" apart from a real
         * zero.
         */
        public static int commentCount2(@NotNull ProfileItem profileItem) {
            return -1;
        }

        /**
         * Returns false, so the type is not blurred by default.
         */
        public static boolean isPersonalityTypeBlurred2(@NotNull ProfileItem profileItem) {
            return false;
        }

        /**
         * Passes MaskedMbti ("XXXX") as the orIfEmpty fallback for an empty mbti value.
         */
        public static String mbtiDisplay2(@NotNull ProfileItem profileItem) {
            return MiscUtilsKt.orIfEmpty(profileItem.mbti(), MaskedMbti.INSTANCE);
        }

        @Nullable
        public static String catIconUrl2(@NotNull ProfileItem profileItem) {
            return null;
        }

        /**
         * Returns -1 like commentCount2, which keeps "no count" apart from zero saves.
         */
        public static int savedCount2(@NotNull ProfileItem profileItem) {
            return -1;
        }

        @Nullable
        public static Analysis topAnalysis2(@NotNull ProfileItem profileItem) {
            return null;
        }

        /**
         * No-op by default. Only implementations that hold blur state keep the value.
         */
        public static void setPersonalityTypeBlurred2(@NotNull ProfileItem profileItem, Boolean blurred) {
        }

        /**
         * Passes MaskedXwx ("XwX") as the orIfEmpty fallback for an empty xwx value.
         */
        public static String xwxDisplay2(@NotNull ProfileItem profileItem) {
            return MiscUtilsKt.orIfEmpty(profileItem.xwx(), MaskedXwx.INSTANCE);
        }
    }
}
