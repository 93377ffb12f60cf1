/*
 * Binds the story feed pager layout. The inflate overloads inflate that layout and pass its root
 * to bind, which looks up ten children by id in a fixed order and stops at the first one that is
 * absent, throwing an exception that names it. If all ten are found, bind builds the binding. The
 * root must be an IRLRootFrameLayout, and it is stored in two fields, rootView and rootView2,
 * which hold the same object.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.BlurLightView;
import pdb.app.user.R;
import pdb.app.user.irl.FeedPlayerTouchDispatcherView;
import pdb.app.user.irl.IRLRootFrameLayout;
import pdb.app.user.irl.ReactionActionView;
import pdb.app.user.irl.ReactionAnimationView;
import pdb.app.user.irl.feed.InputPanel;

public final class FragmentStoryFeedsPagerPerfBinding implements ViewBinding {
    @NonNull
    public final IRLRootFrameLayout rootView;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final BlurLightView bgReactionLight;

    @NonNull
    public final View bgReplyGradient;

    @NonNull
    public final InputPanel feedInputPanel;

    /**
     * Holds the same object as rootView; bind fills it by casting the root, not by an id lookup.
     */
    @NonNull
    public final IRLRootFrameLayout rootView2;

    @NonNull
    public final PDBImageView ivClose;

    @NonNull
    public final ReactionActionView ivReaction;

    @NonNull
    public final PDBImageView ivReply;

    @NonNull
    public final ComposeView overlayCompose;

    @NonNull
    public final FeedPlayerTouchDispatcherView playerTouchParent;

    @NonNull
    public final ReactionAnimationView reactionAnimView;

    /**
     * Only stores the references; bind passes the single root object for both rootView and
     * rootView2.
     */
    public FragmentStoryFeedsPagerPerfBinding(@NonNull IRLRootFrameLayout rootView,
            @NonNull ConstraintLayout actionLayout, @NonNull BlurLightView bgReactionLight,
            @NonNull View bgReplyGradient, @NonNull InputPanel feedInputPanel,
            @NonNull IRLRootFrameLayout rootView2, @NonNull PDBImageView ivClose,
            @NonNull ReactionActionView ivReaction, @NonNull PDBImageView ivReply,
            @NonNull ComposeView overlayCompose,
            @NonNull FeedPlayerTouchDispatcherView playerTouchParent,
            @NonNull ReactionAnimationView reactionAnimView) {
        this.rootView = rootView;
        this.actionLayout = actionLayout;
        this.bgReactionLight = bgReactionLight;
        this.bgReplyGradient = bgReplyGradient;
        this.feedInputPanel = feedInputPanel;
        this.rootView2 = rootView2;
        this.ivClose = ivClose;
        this.ivReaction = ivReaction;
        this.ivReply = ivReply;
        this.overlayCompose = overlayCompose;
        this.playerTouchParent = playerTouchParent;
        this.reactionAnimView = reactionAnimView;
    }

    /**
     * Narrows getRoot to IRLRootFrameLayout so callers can use the root's own type without a cast.
     */
    @Override
    @NonNull
    public IRLRootFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStoryFeedsPagerPerfBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStoryFeedsPagerPerfBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent here only supplies layout params for the root. Attaching is done by addView
        // below and only when requested, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_story_feeds_pager_perf, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStoryFeedsPagerPerfBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is updated before each lookup, so after a break it identifies the view that failed.
        // For instance, a layout missing overlayCompose passes the first seven lookups and reports
        // the resource name of R.id.overlayCompose.
        missingId: {
            id = R.id.actionLayout;
            ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = R.id.bgReactionLight;
            BlurLightView bgReactionLight = ViewBindings.findChildViewById(rootView, id);
            if (bgReactionLight == null) {
                break missingId;
            }

            id = R.id.bgReplyGradient;
            View bgReplyGradient = ViewBindings.findChildViewById(rootView, id);
            if (bgReplyGradient == null) {
                break missingId;
            }

            id = R.id.feedInputPanel;
            InputPanel feedInputPanel = ViewBindings.findChildViewById(rootView, id);
            if (feedInputPanel == null) {
                break missingId;
            }

            // This cast sits among the lookups but cannot break out of the block. If the root is
            // another type, it throws ClassCastException here, before ivClose is searched.
            IRLRootFrameLayout rootView2 = (IRLRootFrameLayout) rootView;

            id = R.id.ivClose;
            PDBImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivReaction;
            ReactionActionView ivReaction = ViewBindings.findChildViewById(rootView, id);
            if (ivReaction == null) {
                break missingId;
            }

            id = R.id.ivReply;
            PDBImageView ivReply = ViewBindings.findChildViewById(rootView, id);
            if (ivReply == null) {
                break missingId;
            }

            id = R.id.overlayCompose;
            ComposeView overlayCompose = ViewBindings.findChildViewById(rootView, id);
            if (overlayCompose == null) {
                break missingId;
            }

            id = R.id.playerTouchParent;
            FeedPlayerTouchDispatcherView playerTouchParent = ViewBindings.findChildViewById(rootView, id);
            if (playerTouchParent == null) {
                break missingId;
            }

            id = R.id.reactionAnimView;
            ReactionAnimationView reactionAnimView = ViewBindings.findChildViewById(rootView, id);
            if (reactionAnimView == null) {
                break missingId;
            }

            // Reached only after all ten lookups succeed; rootView is cast again, giving the same
            // reference already held in rootView2.
            return new FragmentStoryFeedsPagerPerfBinding((IRLRootFrameLayout) rootView, actionLayout,
                    bgReactionLight, bgReplyGradient, feedInputPanel, rootView2, ivClose, ivReaction,
                    ivReply, overlayCompose, playerTouchParent, reactionAnimView);
        }
        // getResourceName expands the numeric id left in id into its full resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
