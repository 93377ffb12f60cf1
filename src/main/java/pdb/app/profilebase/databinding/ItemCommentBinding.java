/*
 * Binds the item_comment layout to typed final fields: twenty child views found by ID, plus the
 * root, which is stored twice. inflate creates the view tree and passes it to bind. bind runs a
 * fixed chain of lookups, casts each result to its widget type, and constructs the binding only if
 * every lookup succeeds. The first lookup that returns null stops the chain and raises a
 * NullPointerException that names that view's ID. The binding only holds the views it is given and
 * sets no content on them.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.FlowLabelsView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.base.wigets.PronounTextView;
import pdb.app.base.wigets.ReadMoreTextView;
import pdb.app.common.billing.UsernameView;
import pdb.app.common.widgets.UserAvatarView;
import pdb.app.common.widgets.VotesView;
import pdb.app.profilebase.R;

public final class ItemCommentBinding implements ViewBinding {
    /**
     * Root of the inflated item and the value getRoot returns; the same object is also stored in
     * contentLayout.
     */
    public final ConstraintLayout rootView;
    /**
     * Typed as a plain View, so bind does no cast for it and accepts any view type under that ID.
     */
    public final View bgProfile;
    public final Barrier bottomBarrier;
    /**
     * Never looked up by ID: bind assigns it the root cast to ConstraintLayout, so rootView and
     * contentLayout always refer to the same view.
     */
    public final ConstraintLayout contentLayout;
    public final Space contentAlignLine;
    public final AppCompatImageView ivComment;
    public final ImageView ivMore;
    public final ImageView ivProfileCatIcon;
    public final ImageView ivProfileCover;
    public final UserAvatarView ivUserCover;
    public final ReadMoreTextView tvCommentContent;
    public final PBDTextView tvCommentCount;
    public final PBDTextView tvDeleted;
    public final PBDTextView tvProfileName;
    public final PBDTextView tvProfileSubCat;
    public final PBDTextView tvReadMore;
    public final PBDTextView tvTimestamp;
    public final PBDTextView tvTranslateViaGoogle;
    public final PronounTextView tvUserExtra;
    public final UsernameView tvUsername;
    public final FlowLabelsView votesLabel;
    public final VotesView votesView;

    /**
     * Arguments follow this parameter order, not the field order. contentLayout comes after
     * ivUserCover here instead of after bottomBarrier, which matches the point where bind obtains
     * it.
     */
    public ItemCommentBinding(ConstraintLayout rootView, View bgProfile, Barrier bottomBarrier, Space contentAlignLine, AppCompatImageView ivComment, ImageView ivMore, ImageView ivProfileCatIcon, ImageView ivProfileCover, UserAvatarView ivUserCover, ConstraintLayout contentLayout, ReadMoreTextView tvCommentContent, PBDTextView tvCommentCount, PBDTextView tvDeleted, PBDTextView tvProfileName, PBDTextView tvProfileSubCat, PBDTextView tvReadMore, PBDTextView tvTimestamp, PBDTextView tvTranslateViaGoogle, PronounTextView tvUserExtra, UsernameView tvUsername, FlowLabelsView votesLabel, VotesView votesView) {
        this.rootView = rootView;
        this.bgProfile = bgProfile;
        this.bottomBarrier = bottomBarrier;
        this.contentAlignLine = contentAlignLine;
        this.ivComment = ivComment;
        this.ivMore = ivMore;
        this.ivProfileCatIcon = ivProfileCatIcon;
        this.ivProfileCover = ivProfileCover;
        this.ivUserCover = ivUserCover;
        this.contentLayout = contentLayout;
        this.tvCommentContent = tvCommentContent;
        this.tvCommentCount = tvCommentCount;
        this.tvDeleted = tvDeleted;
        this.tvProfileName = tvProfileName;
        this.tvProfileSubCat = tvProfileSubCat;
        this.tvReadMore = tvReadMore;
        this.tvTimestamp = tvTimestamp;
        this.tvTranslateViaGoogle = tvTranslateViaGoogle;
        this.tvUserExtra = tvUserExtra;
        this.tvUsername = tvUsername;
        this.votesLabel = votesLabel;
        this.votesView = votesView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Giving parent lets the inflater build layout parameters that fit it. The false flag leaves
     * attaching to the explicit addView below.
     */
    public static ItemCommentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_comment, parent, false);
        // When true, parent must be non-null, or addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order, from bgProfile first to votesView last. Each one must find a
     * child before the next is tried, so at most one missing view is ever reported.
     */
    @NonNull
    public static ItemCommentBinding bind(@NonNull View rootView) {
        // id is updated before every lookup, so at the throw it holds the ID of the view that was
        // not found.
        int id = R.id.bgProfile;
        // findChildViewById searches below rootView for a view with this ID and returns null when
        // none has it; that null is the only result that fails the check.
        View bgProfile = ViewBindings.findChildViewById(rootView, id);
        if (bgProfile != null) {
            id = R.id.bottomBarrier;
            Barrier bottomBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (bottomBarrier != null) {
                id = R.id.contentAlignLine;
                // Casts like this one throw ClassCastException, not the missing-view error, when a
                // view with the right ID has the wrong type.
                Space contentAlignLine = (Space) ViewBindings.findChildViewById(rootView, id);
                if (contentAlignLine != null) {
                    id = R.id.ivComment;
                    AppCompatImageView ivComment = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                    if (ivComment != null) {
                        id = R.id.ivMore;
                        ImageView ivMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (ivMore != null) {
                            id = R.id.ivProfileCatIcon;
                            ImageView ivProfileCatIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (ivProfileCatIcon != null) {
                                id = R.id.ivProfileCover;
                                ImageView ivProfileCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (ivProfileCover != null) {
                                    id = R.id.ivUserCover;
                                    UserAvatarView ivUserCover = (UserAvatarView) ViewBindings.findChildViewById(rootView, id);
                                    if (ivUserCover != null) {
                                        // No lookup here: the root is reused as contentLayout.
                                        // This cast throws ClassCastException if the layout root
                                        // is not a ConstraintLayout, and the constructor call
                                        // casts rootView the same way again.
                                        ConstraintLayout contentLayout = (ConstraintLayout) rootView;
                                        id = R.id.tvCommentContent;
                                        ReadMoreTextView tvCommentContent = (ReadMoreTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (tvCommentContent != null) {
                                            id = R.id.tvCommentCount;
                                            PBDTextView tvCommentCount = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (tvCommentCount != null) {
                                                id = R.id.tvDeleted;
                                                PBDTextView tvDeleted = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                if (tvDeleted != null) {
                                                    id = R.id.tvProfileName;
                                                    PBDTextView tvProfileName = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (tvProfileName != null) {
                                                        id = R.id.tvProfileSubCat;
                                                        PBDTextView tvProfileSubCat = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (tvProfileSubCat != null) {
                                                            id = R.id.tvReadMore;
                                                            PBDTextView tvReadMore = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (tvReadMore != null) {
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
                                                                                id = R.id.votesLabel;
                                                                                FlowLabelsView votesLabel = (FlowLabelsView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (votesLabel != null) {
                                                                                    id = R.id.votesView;
                                                                                    VotesView votesView = (VotesView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (votesView != null) {
                                                                                        // Reached only when all twenty lookups returned
                                                                                        // non-null views of the expected types.
                                                                                        return new ItemCommentBinding((ConstraintLayout) rootView, bgProfile, bottomBarrier, contentAlignLine, ivComment, ivMore, ivProfileCatIcon, ivProfileCover, ivUserCover, contentLayout, tvCommentContent, tvCommentCount, tvDeleted, tvProfileName, tvProfileSubCat, tvReadMore, tvTimestamp, tvTranslateViaGoogle, tvUserExtra, tvUsername, votesLabel, votesView);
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
        // Every failed null check falls through to here. For example, if the first seven views are
        // found but ivUserCover is not, id still holds R.id.ivUserCover, so the message ends with
        // that view's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
