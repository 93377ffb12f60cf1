package pdb.app.repo.community;

import android.content.Context;
import android.text.SpannedString;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pdb.app.base.wigets.PBDTextView;
import pdb.app.repo.board.Board;
import pdb.app.repo.common.ColorWithMode;
import pdb.app.repo.common.VoteType;
import pdb.app.repo.user.UserItem;
import pdb.app.wording.R$string;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MbtiSpanUtils;
import unnamed.ResultItem;
import unnamed.RichContent;
import unnamed.UpdatePostBusEvent;

public interface CommunityPost extends ResultItem {
    /**
     * Shared holder for the empty-comment prompt texts.
     */
    public static final EmptyCommentPrompts emptyPromptHelper = EmptyCommentPrompts.INSTANCE;

    List audios();

    UserItem author();

    String authorCoverUrl();

    String authorUserId();

    String authorUsername();

    boolean beenCommentedByMe();

    Board board();

    String boardCoverUrl();

    String boardId();

    String boardName();

    boolean canPin();

    int commentCount();

    ColorWithMode commentCountColor();

    String content();

    String headerCover();

    String headerSubtitle();

    List hotReplies();

    String id();

    boolean isAIReplies();

    boolean isBoardDetailScene();

    boolean isDeleted();

    boolean isVoteDown();

    boolean isVoteUp();

    String postId();

    List postImages();

    CommunityPost referFeed();

    String referFeedId();

    String relationPrompt();

    CharSequence richContent();

    boolean showQuoteBoard();

    String timePrompt();

    long timestamp();

    String title();

    void updateCommentCount(int count);

    void updateTitleContent(UpdatePostBusEvent updatePostBusEvent);

    void updateVote(VoteType voteType);

    CharSequence usernameWithMbti(Context context, Function1 decorate);

    int voteDownCount();

    int voteUpCount();

    /**
     * Defaults for posts that lack board, audio, reply or quote data: nullable getters return null
     * and flags return false.
     */
    public static abstract class PostDefaults {
        public static boolean beenCommentedByMe2(@NotNull CommunityPost communityPost) {
            return false;
        }

        @Nullable
        public static String boardId2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static Board board2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String boardName2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static List audios2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String boardCoverUrl2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String authorUserId2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String referFeedId2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static String relationPrompt2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static CommunityPost referFeed2(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static boolean showQuoteBoard2(@NotNull CommunityPost communityPost) {
            return false;
        }

        @Nullable
        public static ColorWithMode commentCountColor2(@NotNull CommunityPost communityPost) {
            return null;
        }

        /**
         * In a board detail scene the header uses the author's cover, elsewhere the board's cover.
         */
        public static String headerCover2(@NotNull CommunityPost communityPost) {
            return communityPost.isBoardDetailScene() ? communityPost.authorCoverUrl() : communityPost.boardCoverUrl();
        }

        public static String authorUsername2(@NotNull CommunityPost communityPost) {
            return communityPost.authorUsername();
        }

        @Nullable
        public static String timePrompt2(@NotNull CommunityPost communityPost) {
            return null;
        }

        @Nullable
        public static List postImages2(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static boolean canPin2(@NotNull CommunityPost communityPost) {
            return false;
        }

        @Nullable
        public static List hotReplies2(@NotNull CommunityPost communityPost) {
            return null;
        }

        public static boolean isAIReplies2(@NotNull CommunityPost communityPost) {
            return false;
        }

        public static boolean isBoardDetailScene2(@NotNull CommunityPost communityPost) {
            return false;
        }

        public static String id2(@NotNull CommunityPost communityPost) {
            return communityPost.id();
        }

        @Nullable
        public static RichContent richContent2(@NotNull CommunityPost communityPost) {
            return null;
        }

        /**
         * No-op by default, so the count only changes on implementations that hold one.
         */
        public static void updateCommentCount2(@NotNull CommunityPost communityPost, int count) {
        }

        public static void updateVote2(@NotNull CommunityPost communityPost, @NotNull VoteType voteType) {
            Intrinsics.checkNotNullParameter(voteType, "voteType");
        }

        public static void updateTitleContent2(@NotNull CommunityPost communityPost, @NotNull UpdatePostBusEvent updatePostBusEvent) {
            Intrinsics.checkNotNullParameter(updatePostBusEvent, "updatePostBusEvent");
        }

        // Author name, followed by an MBTI icon and the author's personalities when present.
        @NotNull
        public static CharSequence usernameWithMbti2(@NotNull CommunityPost communityPost, @NotNull Context context, @Nullable Function1 function1) {
            Intrinsics.checkNotNullParameter(context, "context");
            UserItem userItemAuthor = communityPost.author();
            // With neither an author nor a decorator, the plain username string is returned and no
            // spans are built.
            if (userItemAuthor == null && function1 == null) {
                return communityPost.authorUsername();
            }
            // Used only as a flag value 1 in the personalities test below.
            int length = 1;
            // NoOpAction fills the builder's action argument.
            PBDTextView.SafeSpannableStringBuilder safeSpannableStringBuilder = new PBDTextView.SafeSpannableStringBuilder(null, NoOpAction.INSTANCE, 1, null);
            // The decorator writes first, so whatever it adds comes before the name.
            if (function1 != null) {
                function1.invoke(safeSpannableStringBuilder);
            }
            CharSequence charSequencePersonalities = userItemAuthor != null ? userItemAuthor.personalities() : null;
            String strName;
            // Uses the post's own username when there is no author or the author has no name.
            if (userItemAuthor == null || (strName = userItemAuthor.name()) == null) {
                strName = communityPost.authorUsername();
            }
            safeSpannableStringBuilder.append((CharSequence) strName);
            // True only when personalities is non-null and non-empty. Only then are the MBTI icon
            // and the personalities added after the name.
            if ((charSequencePersonalities != null && charSequencePersonalities.length() != 0 ? 0 : length) == 0) {
                MbtiSpanUtils.appendMbtiIcon$default(safeSpannableStringBuilder, context, false, 2, null);
                safeSpannableStringBuilder.append(charSequencePersonalities);
            }
            // Wraps the builder's contents in a SpannedString before returning.
            return new SpannedString(safeSpannableStringBuilder);
        }
    }

    public static final class EmptyCommentPrompts {
        public static final EmptyCommentPrompts INSTANCE = new EmptyCommentPrompts();

        @NotNull
        public final String[] getEmptyCommentPrompts(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            String[] strArr = new String[8];
            String string = context.getString(R$string.feed_empty_comment_prompt_1);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            strArr[0] = string;
            String string2 = context.getString(R$string.feed_empty_comment_prompt_2);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            strArr[1] = string2;
            String string3 = context.getString(R$string.feed_empty_comment_prompt_3);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            strArr[2] = string3;
            String string4 = context.getString(R$string.feed_empty_comment_prompt_4);
            Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
            strArr[3] = string4;
            String string5 = context.getString(R$string.feed_empty_comment_prompt_5);
            Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
            strArr[4] = string5;
            String string6 = context.getString(R$string.feed_empty_comment_prompt_6);
            Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
            strArr[5] = string6;
            String string7 = context.getString(R$string.feed_empty_comment_prompt_7);
            Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
            strArr[6] = string7;
            String string8 = context.getString(R$string.feed_empty_comment_prompt_8);
            Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
            strArr[7] = string8;
            return strArr;
        }
    }
}
