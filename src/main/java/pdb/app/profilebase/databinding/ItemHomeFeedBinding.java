/*
 * Binds the item_home_feed layout, whose root must be a ConstraintLayout, to typed final fields so
 * that feed-item code can reach each child view without its own lookups. Both inflate overloads
 * inflate that layout and hand the result to bind, and a caller holding an already inflated root
 * can call bind directly. bind looks up every child by id in a fixed order and builds the binding
 * only if all of them are found; otherwise it throws, naming the first missing id. The instance
 * holds no other state: its fields are set once in the constructor and never change.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.base.wigets.PronounTextView;
import pdb.app.base.wigets.ReadMoreTextView;
import pdb.app.base.wigets.UserFollowStateView;
import pdb.app.base.wigets.post.PostAudioView;
import pdb.app.common.billing.UsernameView;
import pdb.app.common.widgets.UserAvatarView;
import pdb.app.common.widgets.VotesView;
import pdb.app.fundation.award.AwardFlowView;
import pdb.app.profilebase.R;
import pdb.app.profilebase.widgets.PostGridImagesLayout;

/**
 * Every field is final and marked non-null, so code holding a binding can use any view without
 * null checks; bind is what makes that hold, because it never calls the constructor with a missing
 * view.
 */
public final class ItemHomeFeedBinding implements ViewBinding {
  /**
   * The inflated root, also returned by getRoot; it is the same object as rootLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AwardFlowView awardFlowView;

  @NonNull
  public final LinearLayout commentPrompt;

  @NonNull
  public final AppCompatImageView ivAward;

  @NonNull
  public final UserAvatarView ivBoardCover;

  @NonNull
  public final AppCompatImageView ivComment;

  @NonNull
  public final ImageView ivFeedMore;

  @NonNull
  public final UserFollowStateView ivFollowChatState;

  @NonNull
  public final UserAvatarView ivPromptCover;

  @NonNull
  public final PDBImageView ivQuoteBoardCover;

  @NonNull
  public final AppCompatImageView ivShare;

  /**
   * Not looked up by id: bind casts the root view itself to ConstraintLayout and stores it here,
   * so this and rootView refer to one view.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final PostGridImagesLayout layoutPostImages;

  @NonNull
  public final LinearLayout layoutQuoteBoard;

  @NonNull
  public final PostAudioView postAudioView;

  @NonNull
  public final LinearLayout quoteBoard;

  @NonNull
  public final Space startAlign;

  @NonNull
  public final View topDivider;

  @NonNull
  public final PBDTextView tvAwardCount;

  @NonNull
  public final UsernameView tvBoardName;

  @NonNull
  public final PBDTextView tvCommentCount;

  @NonNull
  public final ReadMoreTextView tvFeedContent;

  @NonNull
  public final PBDTextView tvFeedTitle;

  @NonNull
  public final PBDTextView tvPromptContent;

  @NonNull
  public final PBDTextView tvQuote;

  @NonNull
  public final PBDTextView tvQuoteBoardName;

  @NonNull
  public final PBDTextView tvReadMore;

  @NonNull
  public final PBDTextView tvTimestamp;

  @NonNull
  public final PronounTextView tvUsername;

  @NonNull
  public final VotesView votesView;

  /**
   * Stores the references as given and checks nothing itself; the non-null guarantee comes from
   * bind, which only reaches this call after every lookup has succeeded.
   */
  public ItemHomeFeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull AwardFlowView awardFlowView, @NonNull LinearLayout commentPrompt,
      @NonNull AppCompatImageView ivAward, @NonNull UserAvatarView ivBoardCover,
      @NonNull AppCompatImageView ivComment, @NonNull ImageView ivFeedMore,
      @NonNull UserFollowStateView ivFollowChatState, @NonNull UserAvatarView ivPromptCover,
      @NonNull PDBImageView ivQuoteBoardCover, @NonNull AppCompatImageView ivShare,
      @NonNull ConstraintLayout rootLayout, @NonNull PostGridImagesLayout layoutPostImages,
      @NonNull LinearLayout layoutQuoteBoard, @NonNull PostAudioView postAudioView,
      @NonNull LinearLayout quoteBoard, @NonNull Space startAlign, @NonNull View topDivider,
      @NonNull PBDTextView tvAwardCount, @NonNull UsernameView tvBoardName,
      @NonNull PBDTextView tvCommentCount, @NonNull ReadMoreTextView tvFeedContent,
      @NonNull PBDTextView tvFeedTitle, @NonNull PBDTextView tvPromptContent,
      @NonNull PBDTextView tvQuote, @NonNull PBDTextView tvQuoteBoardName,
      @NonNull PBDTextView tvReadMore, @NonNull PBDTextView tvTimestamp,
      @NonNull PronounTextView tvUsername, @NonNull VotesView votesView) {
    this.rootView = rootView;
    this.awardFlowView = awardFlowView;
    this.commentPrompt = commentPrompt;
    this.ivAward = ivAward;
    this.ivBoardCover = ivBoardCover;
    this.ivComment = ivComment;
    this.ivFeedMore = ivFeedMore;
    this.ivFollowChatState = ivFollowChatState;
    this.ivPromptCover = ivPromptCover;
    this.ivQuoteBoardCover = ivQuoteBoardCover;
    this.ivShare = ivShare;
    this.rootLayout = rootLayout;
    this.layoutPostImages = layoutPostImages;
    this.layoutQuoteBoard = layoutQuoteBoard;
    this.postAudioView = postAudioView;
    this.quoteBoard = quoteBoard;
    this.startAlign = startAlign;
    this.topDivider = topDivider;
    this.tvAwardCount = tvAwardCount;
    this.tvBoardName = tvBoardName;
    this.tvCommentCount = tvCommentCount;
    this.tvFeedContent = tvFeedContent;
    this.tvFeedTitle = tvFeedTitle;
    this.tvPromptContent = tvPromptContent;
    this.tvQuote = tvQuote;
    this.tvQuoteBoardName = tvQuoteBoardName;
    this.tvReadMore = tvReadMore;
    this.tvTimestamp = tvTimestamp;
    this.tvUsername = tvUsername;
    this.votesView = votesView;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, so callers get the root's
   * layout type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the root's layout_ attributes are not turned
   * into LayoutParams; a RecyclerView or other container would then give the row its own default
   * params when it adds it.
   */
  @NonNull
  public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since parent.addView is called on it directly
   * and a null parent throws NullPointerException there.
   */
  @NonNull
  public static ItemHomeFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies LayoutParams and the
    // call returns the layout's own root rather than the parent; that root is what bind must
    // receive.
    View root = inflater.inflate(R.layout.item_home_feed, parent, false);
    // Attaching here, after inflation, rather than through the inflater keeps root pointing at the
    // layout root in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, or the cast for rootLayout throws ClassCastException
   * after the first ten lookups have succeeded.
   */
  @NonNull
  public static ItemHomeFeedBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    // Leaving the labeled block early jumps straight to the throw below, with id still holding the
    // lookup that failed; the block can only end normally through the return at its end.
    missingId: {
      // Lookups run in declaration order and stop at the first null, so when several views are
      // missing only the earliest one in this sequence is reported.
      id = R.id.awardFlowView;
      AwardFlowView awardFlowView = ViewBindings.findChildViewById(rootView, id);
      if (awardFlowView == null) {
        break missingId;
      }

      id = R.id.commentPrompt;
      LinearLayout commentPrompt = ViewBindings.findChildViewById(rootView, id);
      if (commentPrompt == null) {
        break missingId;
      }

      id = R.id.ivAward;
      AppCompatImageView ivAward = ViewBindings.findChildViewById(rootView, id);
      if (ivAward == null) {
        break missingId;
      }

      id = R.id.ivBoardCover;
      UserAvatarView ivBoardCover = ViewBindings.findChildViewById(rootView, id);
      if (ivBoardCover == null) {
        break missingId;
      }

      id = R.id.ivComment;
      AppCompatImageView ivComment = ViewBindings.findChildViewById(rootView, id);
      if (ivComment == null) {
        break missingId;
      }

      id = R.id.ivFeedMore;
      ImageView ivFeedMore = ViewBindings.findChildViewById(rootView, id);
      if (ivFeedMore == null) {
        break missingId;
      }

      id = R.id.ivFollowChatState;
      UserFollowStateView ivFollowChatState = ViewBindings.findChildViewById(rootView, id);
      if (ivFollowChatState == null) {
        break missingId;
      }

      id = R.id.ivPromptCover;
      UserAvatarView ivPromptCover = ViewBindings.findChildViewById(rootView, id);
      if (ivPromptCover == null) {
        break missingId;
      }

      id = R.id.ivQuoteBoardCover;
      PDBImageView ivQuoteBoardCover = ViewBindings.findChildViewById(rootView, id);
      if (ivQuoteBoardCover == null) {
        break missingId;
      }

      id = R.id.ivShare;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      // Sits between lookups only because it follows field order; it uses the root itself, so it
      // can fail through the cast but never through a missing id.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.layoutPostImages;
      PostGridImagesLayout layoutPostImages = ViewBindings.findChildViewById(rootView, id);
      if (layoutPostImages == null) {
        break missingId;
      }

      id = R.id.layoutQuoteBoard;
      LinearLayout layoutQuoteBoard = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuoteBoard == null) {
        break missingId;
      }

      id = R.id.postAudioView;
      PostAudioView postAudioView = ViewBindings.findChildViewById(rootView, id);
      if (postAudioView == null) {
        break missingId;
      }

      id = R.id.quoteBoard;
      LinearLayout quoteBoard = ViewBindings.findChildViewById(rootView, id);
      if (quoteBoard == null) {
        break missingId;
      }

      id = R.id.startAlign;
      Space startAlign = ViewBindings.findChildViewById(rootView, id);
      if (startAlign == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.tvAwardCount;
      PBDTextView tvAwardCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAwardCount == null) {
        break missingId;
      }

      id = R.id.tvBoardName;
      UsernameView tvBoardName = ViewBindings.findChildViewById(rootView, id);
      if (tvBoardName == null) {
        break missingId;
      }

      id = R.id.tvCommentCount;
      PBDTextView tvCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentCount == null) {
        break missingId;
      }

      id = R.id.tvFeedContent;
      ReadMoreTextView tvFeedContent = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedContent == null) {
        break missingId;
      }

      id = R.id.tvFeedTitle;
      PBDTextView tvFeedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedTitle == null) {
        break missingId;
      }

      id = R.id.tvPromptContent;
      PBDTextView tvPromptContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptContent == null) {
        break missingId;
      }

      id = R.id.tvQuote;
      PBDTextView tvQuote = ViewBindings.findChildViewById(rootView, id);
      if (tvQuote == null) {
        break missingId;
      }

      id = R.id.tvQuoteBoardName;
      PBDTextView tvQuoteBoardName = ViewBindings.findChildViewById(rootView, id);
      if (tvQuoteBoardName == null) {
        break missingId;
      }

      id = R.id.tvReadMore;
      PBDTextView tvReadMore = ViewBindings.findChildViewById(rootView, id);
      if (tvReadMore == null) {
        break missingId;
      }

      id = R.id.tvTimestamp;
      PBDTextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      PronounTextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.votesView;
      VotesView votesView = ViewBindings.findChildViewById(rootView, id);
      if (votesView == null) {
        break missingId;
      }

      // Reached only when every lookup has returned a view; the root is cast again here, yielding
      // the same object already stored in rootLayout.
      return new ItemHomeFeedBinding((ConstraintLayout) rootView, awardFlowView, commentPrompt,
          ivAward, ivBoardCover, ivComment, ivFeedMore, ivFollowChatState, ivPromptCover,
          ivQuoteBoardCover, ivShare, rootLayout, layoutPostImages, layoutQuoteBoard, postAudioView,
          quoteBoard, startAlign, topDivider, tvAwardCount, tvBoardName, tvCommentCount,
          tvFeedContent, tvFeedTitle, tvPromptContent, tvQuote, tvQuoteBoardName, tvReadMore,
          tvTimestamp, tvUsername, votesView);
    }
    // For example, if ivShare were absent but the nine lookups before it succeeded, id would hold
    // R.id.ivShare at the break, and getResourceName would give its full name of the form
    // package:id/ivShare for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
