/*
 * Binds the item_comment_without_profile layout to typed final fields: twenty-three child views
 * found by ID, plus the root, which is also exposed as contentLayout. inflate builds the view tree
 * and hands it to bind. bind walks a fixed chain of ID lookups from awardDot to votesLabel,
 * casting each result, and creates the binding only if every view is present. The first absent
 * view ends the chain and raises a NullPointerException naming its resource ID. Nothing here reads
 * or writes view content; the binding only holds references.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.FlowLabelsView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.base.wigets.PronounTextView;
import pdb.app.base.wigets.ReadMoreTextView;
import pdb.app.common.billing.UsernameView;
import pdb.app.common.widgets.UserAvatarView;
import pdb.app.fundation.award.AwardFlowView;
import pdb.app.profilebase.R;
import pdb.app.profilebase.widgets.PostGridImagesLayout;

public final class ItemCommentWithoutProfileBinding implements ViewBinding {
    /**
     * The inflated root, returned by getRoot; contentLayout points at this same object.
     */
    public final ConstraintLayout rootView;
    /**
     * Plain View, as are dot and timeDot; bind stores these three uncast, so any view type with
     * the matching ID satisfies them.
     */
    public final View awardDot;
    public final AwardFlowView awardFlowView;
    /**
     * Not found by ID: bind fills it with rootView cast to ConstraintLayout, so it always equals
     * rootView.
     */
    public final ConstraintLayout contentLayout;
    public final Space contentAlignLine;
    public final View dot;
    public final PostGridImagesLayout imagesLayout;
    public final AppCompatImageView ivAward;
    public final AppCompatImageView ivComment;
    public final ImageView ivMore;
    /**
     * Typed as PDBImageView, so the view under ivPin must be that class or a subclass, or bind's
     * cast fails.
     */
    public final PDBImageView ivPin;
    public final UserAvatarView ivUserCover;
    public final AppCompatImageView ivVote;
    public final LinearLayout layoutBottom;
    public final View timeDot;
    public final PBDTextView tvAwardCount;
    public final ReadMoreTextView tvCommentContent;
    public final PBDTextView tvCommentCount;
    public final PBDTextView tvDeleted;
    public final PBDTextView tvTimestamp;
    public final PBDTextView tvTranslateViaGoogle;
    public final PronounTextView tvUserExtra;
    public final UsernameView tvUsername;
    public final PBDTextView tvVoteCount;
    public final FlowLabelsView votesLabel;

    /**
     * Parameter order differs from field order. contentLayout sits between layoutBottom and
     * timeDot, the point where bind obtains it, instead of after awardFlowView, so calls must
     * follow this signature.
     */
    public ItemCommentWithoutProfileBinding(ConstraintLayout rootView, View awardDot, AwardFlowView awardFlowView, Space contentAlignLine, View dot, PostGridImagesLayout imagesLayout, AppCompatImageView ivAward, AppCompatImageView ivComment, ImageView ivMore, PDBImageView ivPin, UserAvatarView ivUserCover, AppCompatImageView ivVote, LinearLayout layoutBottom, ConstraintLayout contentLayout, View timeDot, PBDTextView tvAwardCount, ReadMoreTextView tvCommentContent, PBDTextView tvCommentCount, PBDTextView tvDeleted, PBDTextView tvTimestamp, PBDTextView tvTranslateViaGoogle, PronounTextView tvUserExtra, UsernameView tvUsername, PBDTextView tvVoteCount, FlowLabelsView votesLabel) {
        this.rootView = rootView;
        this.awardDot = awardDot;
        this.awardFlowView = awardFlowView;
        this.contentAlignLine = contentAlignLine;
        this.dot = dot;
        this.imagesLayout = imagesLayout;
        this.ivAward = ivAward;
        this.ivComment = ivComment;
        this.ivMore = ivMore;
        this.ivPin = ivPin;
        this.ivUserCover = ivUserCover;
        this.ivVote = ivVote;
        this.layoutBottom = layoutBottom;
        this.contentLayout = contentLayout;
        this.timeDot = timeDot;
        this.tvAwardCount = tvAwardCount;
        this.tvCommentContent = tvCommentContent;
        this.tvCommentCount = tvCommentCount;
        this.tvDeleted = tvDeleted;
        this.tvTimestamp = tvTimestamp;
        this.tvTranslateViaGoogle = tvTranslateViaGoogle;
        this.tvUserExtra = tvUserExtra;
        this.tvUsername = tvUsername;
        this.tvVoteCount = tvVoteCount;
        this.votesLabel = votesLabel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ItemCommentWithoutProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used only to derive layout parameters here; the false flag keeps the inflater
        // from attaching the view.
        View root = inflater.inflate(R.layout.item_comment_without_profile, parent, false);
        // Attaching is explicit and optional. A null parent combined with true fails at addView
        // with a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * bind succeeds only if all twenty-three lookups return a view. Each lookup runs only after
     * the previous one succeeded, so a failure skips every later ID.
     */
    @NonNull
    public static ItemCommentWithoutProfileBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so at the throw it names exactly the view whose
        // lookup failed.
        int id = R.id.awardDot;
        // findChildViewById returns null when nothing under rootView has this ID, and null is what
        // sends control to the throw at the end.
        View awardDot = ViewBindings.findChildViewById(rootView, id);
        if (awardDot != null) {
            id = R.id.awardFlowView;
            AwardFlowView awardFlowView = (AwardFlowView) ViewBindings.findChildViewById(rootView, id);
            if (awardFlowView != null) {
                id = R.id.contentAlignLine;
                Space contentAlignLine = (Space) ViewBindings.findChildViewById(rootView, id);
                if (contentAlignLine != null) {
                    id = R.id.dot;
                    // Like awardDot, stored without a cast.
                    View dot = ViewBindings.findChildViewById(rootView, id);
                    if (dot != null) {
                        id = R.id.imagesLayout;
                        PostGridImagesLayout imagesLayout = (PostGridImagesLayout) ViewBindings.findChildViewById(rootView, id);
                        if (imagesLayout != null) {
                            id = R.id.ivAward;
                            AppCompatImageView ivAward = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                            if (ivAward != null) {
                                id = R.id.ivComment;
                                AppCompatImageView ivComment = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                if (ivComment != null) {
                                    id = R.id.ivMore;
                                    ImageView ivMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                    if (ivMore != null) {
                                        id = R.id.ivPin;
                                        // A view found under ivPin that is not a PDBImageView
                                        // throws ClassCastException here, which is a different
                                        // failure from the missing-view message.
                                        PDBImageView ivPin = (PDBImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (ivPin != null) {
                                            id = R.id.ivUserCover;
                                            UserAvatarView ivUserCover = (UserAvatarView) ViewBindings.findChildViewById(rootView, id);
                                            if (ivUserCover != null) {
                                                id = R.id.ivVote;
                                                AppCompatImageView ivVote = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (ivVote != null) {
                                                    id = R.id.layoutBottom;
                                                    LinearLayout layoutBottom = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (layoutBottom != null) {
                                                        // The root becomes contentLayout without any lookup.
                                                        // This cast throws ClassCastException if the root is
                                                        // not a ConstraintLayout, and the constructor call
                                                        // below repeats the same cast for rootView.
                                                        ConstraintLayout contentLayout = (ConstraintLayout) rootView;
                                                        id = R.id.timeDot;
                                                        // Third uncast plain View, after awardDot and dot.
                                                        View timeDot = ViewBindings.findChildViewById(rootView, id);
                                                        if (timeDot != null) {
                                                            id = R.id.tvAwardCount;
                                                            PBDTextView tvAwardCount = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (tvAwardCount != null) {
                                                                id = R.id.tvCommentContent;
                                                                ReadMoreTextView tvCommentContent = (ReadMoreTextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (tvCommentContent != null) {
                                                                    id = R.id.tvCommentCount;
                                                                    PBDTextView tvCommentCount = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (tvCommentCount != null) {
                                                                        id = R.id.tvDeleted;
                                                                        PBDTextView tvDeleted = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (tvDeleted != null) {
                                                                            id = R.id.tvTimestamp;
                                                                            PBDTextView tvTimestamp = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (tvTimestamp != null) {
                                                                                id = R.id.tvTranslateViaGoogle;
                                                                                PBDTextView tvTranslateViaGoogle = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (tvTranslateViaGoogle != null) {
                                                                                    id = R.id.tvUserExtra;
                                                                                    PronounTextView tvUserExtra = (PronounTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvUserExtra != null) {
                                                                                        id = R.id.tvUsername;
                                                                                        UsernameView tvUsername = (UsernameView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvUsername != null) {
                                                                                            id = R.id.tvVoteCount;
                                                                                            PBDTextView tvVoteCount = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tvVoteCount != null) {
                                                                                                id = R.id.votesLabel;
                                                                                                FlowLabelsView votesLabel = (FlowLabelsView) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (votesLabel != null) {
                                                                                                    // Reached only when all twenty-three lookups found
                                                                                                    // views of the expected types.
                                                                                                    return new ItemCommentWithoutProfileBinding((ConstraintLayout) rootView, awardDot, awardFlowView, contentAlignLine, dot, imagesLayout, ivAward, ivComment, ivMore, ivPin, ivUserCover, ivVote, layoutBottom, contentLayout, timeDot, tvAwardCount, tvCommentContent, tvCommentCount, tvDeleted, tvTimestamp, tvTranslateViaGoogle, tvUserExtra, tvUsername, tvVoteCount, votesLabel);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any null lookup ends up here. For example, if awardDot, awardFlowView, contentAlignLine
        // and dot are found but imagesLayout is not, id is R.id.imagesLayout, and the message
        // appends that view's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemCommentWithoutProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
