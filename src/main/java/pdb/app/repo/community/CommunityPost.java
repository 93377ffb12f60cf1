/*
 * Models a community feed post with author, board, vote and comment data plus rich content, and
 * builds display helpers on top. Required members give identity, text, counts and vote state; the
 * rest default through PostDefaults, whose static methods mostly return null, false or nothing, so
 * an implementation supplies only what its source holds. Some defaults derive values from other
 * members: headerCover and headerSubtitle choose author or board data by isBoardDetailScene, and
 * usernameWithMbti composes a styled name. EmptyCommentPrompts loads eight localized prompt
 * strings for posts without comments.
 */
package pdb.app.repo.community;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pdb.app.base.wigets.PBDTextView;
import pdb.app.repo.board.Board;
import pdb.app.repo.common.ColorWithMode;
import pdb.app.repo.common.VoteType;
import pdb.app.repo.user.UserItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MbtiSpanUtils;
import unnamed.ResultItem;
import unnamed.UpdatePostBusEvent;

public interface CommunityPost extends ResultItem {
    /**
     * Shared reference to the single EmptyCommentPrompts instance, reachable as a constant of the
     * interface.
     */
    public static final EmptyCommentPrompts emptyPromptHelper = EmptyCommentPrompts.INSTANCE;

    default List audios() {
        return PostDefaults.audios(this);
    }

    UserItem author();

    String authorCoverUrl();

    default String authorUserId() {
        return PostDefaults.authorUserId(this);
    }

    String authorUsername();

    default boolean beenCommentedByMe() {
        return PostDefaults.beenCommentedByMe(this);
    }

    default Board board() {
        return PostDefaults.board(this);
    }

    default String boardCoverUrl() {
        return PostDefaults.boardCoverUrl(this);
    }

    default String boardId() {
        return PostDefaults.boardId(this);
    }

    default String boardName() {
        return PostDefaults.boardName(this);
    }

    default boolean canPin() {
        return PostDefaults.canPin(this);
    }

    int commentCount();

    default ColorWithMode commentCountColor() {
        return PostDefaults.commentCountColor(this);
    }

    String content();

    default String headerCover() {
        return PostDefaults.headerCover(this);
    }

    /** In a board detail scene the author's personalities, elsewhere the author's name. */
    default String headerSubtitle() {
        // author() is called twice; when it is null in a board detail scene the subtitle is null,
        // with no fallback to the username.
        return isBoardDetailScene() ? (author() != null ? author().personalities() : null) : authorUsername();
    }

    default List hotReplies() {
        return PostDefaults.hotReplies(this);
    }

    String id();

    default boolean isAIReplies() {
        return PostDefaults.isAIReplies(this);
    }

    default boolean isBoardDetailScene() {
        return PostDefaults.isBoardDetailScene(this);
    }

    boolean isDeleted();

    boolean isVoteDown();

    boolean isVoteUp();

    /** A post is its own post. */
    default String postId() {
        return id();
    }

    default List postImages() {
        return PostDefaults.postImages(this);
    }

    default CommunityPost referFeed() {
        return PostDefaults.referFeed(this);
    }

    default String referFeedId() {
        return PostDefaults.referFeedId(this);
    }

    default String relationPrompt() {
        return PostDefaults.relationPrompt(this);
    }

    CharSequence richContent();

    default boolean showQuoteBoard() {
        return PostDefaults.showQuoteBoard(this);
    }

    default String timePrompt() {
        return PostDefaults.timePrompt(this);
    }

    long timestamp();

    String title();

    /**
     * The default does nothing, so commentCount keeps whatever the implementation holds unless
     * this is overridden.
     */
    default void updateCommentCount(int count) {
        PostDefaults.updateCommentCount(this, count);
    }

    default void updateTitleContent(UpdatePostBusEvent updatePostBusEvent) {
        PostDefaults.updateTitleContent(this, updatePostBusEvent);
    }

    void updateVote(VoteType voteType);

    /**
     * decorate may be null; PostDefaults.usernameWithMbti shows how it is applied.
     */
    default CharSequence usernameWithMbti(Context context, Function1<? super SpannableStringBuilder, Unit> decorate) {
        return PostDefaults.usernameWithMbti(this, context, decorate);
    }

    int voteDownCount();

    int voteUpCount();

    /**
     * Static fallbacks behind the interface's default methods; each value here is what a post
     * reports when its implementation does not override that member.
     */
    public static abstract class PostDefaults {
        public static boolean beenCommentedByMe(@NotNull CommunityPost communityPost) {
            return false;
        }

        @Nullable
        public static String boardId(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static Board board(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String boardName(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static List audios(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String boardCoverUrl(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String authorUserId(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String referFeedId(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String relationPrompt(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static CommunityPost referFeed(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static boolean showQuoteBoard(@NotNull CommunityPost communityPost) {
            return false;
        }

        @Nullable
        public static ColorWithMode commentCountColor(@NotNull CommunityPost communityPost) {
            return null;
        }

        /**
         * With the default isBoardDetailScene of false this returns boardCoverUrl, which itself
         * defaults to null, so a post overriding neither has no header cover.
         */
        public static String headerCover(@NotNull CommunityPost communityPost) {
            return communityPost.isBoardDetailScene() ? communityPost.authorCoverUrl() : communityPost.boardCoverUrl();
        }

        /**
         * Returns the implementation's own authorUsername unchanged.
         */
        public static String authorUsername(@NotNull CommunityPost communityPost) {
            return communityPost.authorUsername();
        }

        @Nullable
        public static String timePrompt(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static List postImages(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static boolean canPin(@NotNull CommunityPost communityPost) {
            return false;
        }

        @Nullable
        public static List hotReplies(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static boolean isAIReplies(@NotNull CommunityPost communityPost) {
            return false;
        }

        /**
         * False by default, so headerCover and headerSubtitle pick the board cover and username
         * unless an implementation overrides isBoardDetailScene.
         */
        public static boolean isBoardDetailScene(@NotNull CommunityPost communityPost) {
            return false;
        }

        public static String id(@NotNull CommunityPost communityPost) {
            return communityPost.id();
        }

        @Nullable
        public static CharSequence richContent(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static void updateCommentCount(@NotNull CommunityPost communityPost, int count) {
        }

        public static void updateVote(@NotNull CommunityPost communityPost, @NotNull VoteType voteType) {
            // Only checks voteType for null; no vote state is changed.
            Intrinsics.checkNotNullParameter(voteType, "voteType");
        }

        public static void updateTitleContent(@NotNull CommunityPost communityPost, @NotNull UpdatePostBusEvent updatePostBusEvent) {
            // Only checks the event for null; title and content stay as they are.
            Intrinsics.checkNotNullParameter(updatePostBusEvent, "updatePostBusEvent");
        }

        // Author name, followed by an MBTI icon and the author's personalities when present.
        @NotNull
        public static CharSequence usernameWithMbti(@NotNull CommunityPost communityPost, @NotNull Context context, @Nullable Function1<? super SpannableStringBuilder, Unit> decorate) {
            Intrinsics.checkNotNullParameter(context, "context");
            UserItem userItemAuthor = communityPost.author();
            // With no author and no decoration there is nothing to style, so the plain username is
            // returned instead of a spanned copy.
            if (userItemAuthor == null && decorate == null) {
                return communityPost.authorUsername();
            }
            // Compared in the personalities check below, where only a non-empty personalities
            // value yields 0 instead.
            int length = 1;
            // Starts empty; the shared no-op action is passed as the second argument.
            PBDTextView.SafeSpannableStringBuilder safeSpannableStringBuilder = new PBDTextView.SafeSpannableStringBuilder("", NoOpAction.INSTANCE);
            if (decorate != null) {
                // Decoration runs first, so whatever it appends sits before the name.
                decorate.invoke(safeSpannableStringBuilder);
            }
            CharSequence charSequencePersonalities = userItemAuthor != null ? userItemAuthor.personalities() : null;
            String strName;
            // Falls back to authorUsername when there is no author or the author's name is null.
            if (userItemAuthor == null || (strName = userItemAuthor.name()) == null) {
                strName = communityPost.authorUsername();
            }
            safeSpannableStringBuilder.append((CharSequence) strName);
            // Example: personalities "INTJ" gives 0 == 0, so the icon and the text follow the
            // name; null or empty gives 1, and both are skipped.
            if ((charSequencePersonalities != null && charSequencePersonalities.length() != 0 ? 0 : length) == 0) {
                MbtiSpanUtils.appendMbtiIcon(safeSpannableStringBuilder, context);
                safeSpannableStringBuilder.append(charSequencePersonalities);
            }
            // SpannedString copies text and spans, so later edits to the builder do not reach the
            // returned value.
            return new SpannedString(safeSpannableStringBuilder);
        }
    }

    /**
     * Singleton whose method loads the empty-comment prompts from string resources.
     */
    public static final class EmptyCommentPrompts {
        public static final EmptyCommentPrompts INSTANCE = new EmptyCommentPrompts();

        @NotNull
        public final String[] getEmptyCommentPrompts(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // A fresh eight-element array is built on every call, prompt_1 to prompt_8 in order,
            // so index i holds prompt i+1 in the Context's current locale.
            String[] strArr = new String[8];
            String string = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_1);
            // Each getString result is asserted non-null, and a null would throw here.
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            strArr[0] = string;
            String string2 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_2);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            strArr[1] = string2;
            String string3 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_3);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            strArr[2] = string3;
            String string4 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_4);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
            strArr[3] = string4;
            String string5 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_5);
            Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
            strArr[4] = string5;
            String string6 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_6);
            Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
            strArr[5] = string6;
            String string7 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_7);
            Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
            strArr[6] = string7;
            String string8 = context.getString(pdb.app.wording.R.string.feed_empty_comment_prompt_8);
            Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
            strArr[7] = string8;
            return strArr;
        }
    }
}
