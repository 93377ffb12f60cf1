/*
 * Wraps the view tree inflated from the story editor layout and exposes each required child as a
 * final, non-null field. Both inflate overloads end in bind. bind looks up every child by id under
 * the given root, in a fixed order, and calls the constructor only when all eighteen are found.
 * Otherwise it throws with the resource name of the first id that came back null. The root must be
 * a ConstraintLayout, because bind casts it, and once the binding is built none of its fields can
 * change.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.user.R;
import pdb.app.user.irl.PlayerStatusView;
import pdb.app.user.irl.editor.widgets.StoryEditorDisplay;
import pdb.app.user.irl.editor.widgets.StoryEditorPanelView;
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView;

public final class FragmentStoryEditorBinding implements ViewBinding {
    /**
     * The inflated root itself; bind casts it from View rather than finding it by id, and getRoot
     * returns this same reference.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Barrier bottomBarrier;

    @NonNull
    public final Space bottomSafeSpace;

    @NonNull
    public final LinearLayout displayContent;

    @NonNull
    public final NestedScrollView displayScroller;

    @NonNull
    public final FrameLayout editorContainer;

    @NonNull
    public final LinearLayout feedTopBar;

    @NonNull
    public final PDBImageView ivBack;

    @NonNull
    public final PDBImageView ivVolumeMute;

    @NonNull
    public final PlayerStatusView playerStatusView;

    @NonNull
    public final StoryEditorDisplay storyEditorDisplay;

    @NonNull
    public final StoryEditorPanelView storyEditorPanel;

    @NonNull
    public final StoryMaskEditorView storyMaskEditor;

    @NonNull
    public final PBDTextView tvBack;

    @NonNull
    public final PBDTextView tvDone;

    @NonNull
    public final PBDTextView tvPromptTab;

    @NonNull
    public final PBDTextView tvStyleTab;

    @NonNull
    public final PBDTextView tvTitle;

    @NonNull
    public final LinearLayout viewPanelTabs;

    /**
     * Only stores the references it is given and performs no lookups or null checks, so a caller
     * that skips bind must supply every view itself.
     */
    public FragmentStoryEditorBinding(@NonNull ConstraintLayout rootView,
            @NonNull Barrier bottomBarrier, @NonNull Space bottomSafeSpace,
            @NonNull LinearLayout displayContent, @NonNull NestedScrollView displayScroller,
            @NonNull FrameLayout editorContainer, @NonNull LinearLayout feedTopBar,
            @NonNull PDBImageView ivBack, @NonNull PDBImageView ivVolumeMute,
            @NonNull PlayerStatusView playerStatusView,
            @NonNull StoryEditorDisplay storyEditorDisplay,
            @NonNull StoryEditorPanelView storyEditorPanel,
            @NonNull StoryMaskEditorView storyMaskEditor, @NonNull PBDTextView tvBack,
            @NonNull PBDTextView tvDone, @NonNull PBDTextView tvPromptTab,
            @NonNull PBDTextView tvStyleTab, @NonNull PBDTextView tvTitle,
            @NonNull LinearLayout viewPanelTabs) {
        this.rootView = rootView;
        this.bottomBarrier = bottomBarrier;
        this.bottomSafeSpace = bottomSafeSpace;
        this.displayContent = displayContent;
        this.displayScroller = displayScroller;
        this.editorContainer = editorContainer;
        this.feedTopBar = feedTopBar;
        this.ivBack = ivBack;
        this.ivVolumeMute = ivVolumeMute;
        this.playerStatusView = playerStatusView;
        this.storyEditorDisplay = storyEditorDisplay;
        this.storyEditorPanel = storyEditorPanel;
        this.storyMaskEditor = storyMaskEditor;
        this.tvBack = tvBack;
        this.tvDone = tvDone;
        this.tvPromptTab = tvPromptTab;
        this.tvStyleTab = tvStyleTab;
        this.tvTitle = tvTitle;
        this.viewPanelTabs = viewPanelTabs;
    }

    /**
     * Narrows the return type of ViewBinding.getRoot to ConstraintLayout, so callers get the
     * concrete layout type without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStoryEditorBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflater has no container to build layout params for the root,
        // and the root is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStoryEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent goes to the inflater only so it can create layout params for the root, while
        // false stops it from attaching. Attaching happens on the next line only when asked, so
        // parent must be non-null whenever attachToParent is true, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_story_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Every inflate path ends in bind, so a layout that lacks any required id fails at this
        // point rather than on first use of a field.
        return bind(root);
    }

    @NonNull
    public static FragmentStoryEditorBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each lookup writes its id into the variable before searching, so after a break it still
        // holds the id that failed. For example, if feedTopBar is absent, the first five lookups
        // succeed, id stays at R.id.feedTopBar, and the thrown message names that resource.
        missingId: {
            id = R.id.bottomBarrier;
            // findChildViewById searches the descendants of rootView for the id. A view that is
            // found but whose class does not match the declared local type fails with
            // ClassCastException at this assignment, not through the null check.
            Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
            if (bottomBarrier == null) {
                break missingId;
            }

            id = R.id.bottomSafeSpace;
            Space bottomSafeSpace = ViewBindings.findChildViewById(rootView, id);
            if (bottomSafeSpace == null) {
                break missingId;
            }

            id = R.id.displayContent;
            LinearLayout displayContent = ViewBindings.findChildViewById(rootView, id);
            if (displayContent == null) {
                break missingId;
            }

            id = R.id.displayScroller;
            NestedScrollView displayScroller = ViewBindings.findChildViewById(rootView, id);
            if (displayScroller == null) {
                break missingId;
            }

            id = R.id.editorContainer;
            FrameLayout editorContainer = ViewBindings.findChildViewById(rootView, id);
            if (editorContainer == null) {
                break missingId;
            }

            id = R.id.feedTopBar;
            LinearLayout feedTopBar = ViewBindings.findChildViewById(rootView, id);
            if (feedTopBar == null) {
                break missingId;
            }

            id = R.id.ivBack;
            PDBImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivVolumeMute;
            PDBImageView ivVolumeMute = ViewBindings.findChildViewById(rootView, id);
            if (ivVolumeMute == null) {
                break missingId;
            }

            id = R.id.playerStatusView;
            PlayerStatusView playerStatusView = ViewBindings.findChildViewById(rootView, id);
            if (playerStatusView == null) {
                break missingId;
            }

            id = R.id.storyEditorDisplay;
            StoryEditorDisplay storyEditorDisplay = ViewBindings.findChildViewById(rootView, id);
            if (storyEditorDisplay == null) {
                break missingId;
            }

            id = R.id.storyEditorPanel;
            StoryEditorPanelView storyEditorPanel = ViewBindings.findChildViewById(rootView, id);
            if (storyEditorPanel == null) {
                break missingId;
            }

            id = R.id.storyMaskEditor;
            StoryMaskEditorView storyMaskEditor = ViewBindings.findChildViewById(rootView, id);
            if (storyMaskEditor == null) {
                break missingId;
            }

            id = R.id.tvBack;
            PBDTextView tvBack = ViewBindings.findChildViewById(rootView, id);
            if (tvBack == null) {
                break missingId;
            }

            id = R.id.tvDone;
            PBDTextView tvDone = ViewBindings.findChildViewById(rootView, id);
            if (tvDone == null) {
                break missingId;
            }

            id = R.id.tvPromptTab;
            PBDTextView tvPromptTab = ViewBindings.findChildViewById(rootView, id);
            if (tvPromptTab == null) {
                break missingId;
            }

            id = R.id.tvStyleTab;
            PBDTextView tvStyleTab = ViewBindings.findChildViewById(rootView, id);
            if (tvStyleTab == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            PBDTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.viewPanelTabs;
            LinearLayout viewPanelTabs = ViewBindings.findChildViewById(rootView, id);
            if (viewPanelTabs == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups have succeeded. The cast requires the
            // layout's root to be a ConstraintLayout; any other root gives a ClassCastException
            // instead of the missing-view error.
            return new FragmentStoryEditorBinding((ConstraintLayout) rootView, bottomBarrier,
                    bottomSafeSpace, displayContent, displayScroller, editorContainer, feedTopBar,
                    ivBack, ivVolumeMute, playerStatusView, storyEditorDisplay, storyEditorPanel,
                    storyMaskEditor, tvBack, tvDone, tvPromptTab, tvStyleTab, tvTitle,
                    viewPanelTabs);
        }
        // Only the break path reaches here. getResourceName turns the numeric id into its full
        // resource name so the message says which view was missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing is partly bound or returned on this path; the exception message is the only
        // record of which lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
