package pdb.app.repo.profile;

import android.content.Context;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pdb.app.repo.analysis.Analysis;

import unnamed.MiscUtilsKt;
import unnamed.ResultItem;

public interface ProfileItem extends ResultItem {
    boolean allowVoting();

    String catIconUrl();

    int commentCount();

    String coverUrl();

    String desc(Context context);

    Map i18nName();

    Map i18nSubCat();

    String id();

    boolean isCommented();

    boolean isDiffVoteMode();

    Boolean isPersonalityTypeBlurred();

    boolean isSavedByMe();

    boolean isVoteByMe();

    String mbti();

    String mbtiDisplay();

    int savedCount();

    void setPersonalityTypeBlurred(Boolean blurred);

    String title();

    Analysis topAnalysis();

    int voteCount();

    String xwx();

    String xwxDisplay();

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
        public static void setPersonalityTypeBlurred2(@NotNull ProfileItem profileItem, boolean blurred) {
        }

        /**
         * Passes MaskedXwx ("XwX") as the orIfEmpty fallback for an empty xwx value.
         */
        public static String xwxDisplay2(@NotNull ProfileItem profileItem) {
            return MiscUtilsKt.orIfEmpty(profileItem.xwx(), MaskedXwx.INSTANCE);
        }
    }
}
