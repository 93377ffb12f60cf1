/*
 * Binds the view_instant_chat_float layout. It inflates or takes an existing root, resolves eight
 * child views by id in a fixed order, and keeps them as final fields beside the root. bind either
 * returns a complete holder or throws naming the first missing id, so code using the fields need
 * not null-check them. The inflate variants differ only in whether a parent is supplied and
 * whether the root is attached to it.
 */
package pdb.app.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.BadgeView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.chat.R;
import pdb.app.common.billing.UsernameView;
import pdb.app.common.widgets.UserAvatarView;
import pdb.app.im.typing.TypingIndicatorAnimationView;

/**
 * 即时聊天悬浮视图绑定。
 */
public final class ViewInstantChatFloatBinding implements ViewBinding {
    /**
     * Looked up under R.id.blur, so the field name and the id name differ. It is kept as a plain
     * View with no narrower type.
     */
    public final View blurView;
    /**
     * A Barrier is a ConstraintLayout helper that positions other views and draws nothing, yet
     * bind still requires it to be present.
     */
    public final Barrier endBarrier;
    public final PDBImageView ivClose;
    public final UserAvatarView ivCover;
    public final ConstraintLayout rootLayout;
    public final BadgeView tvBadge;
    public final UsernameView tvNameLabel;
    public final PBDTextView tvTitle;
    public final TypingIndicatorAnimationView typingView;

    public ViewInstantChatFloatBinding(ConstraintLayout rootLayout, View blurView, Barrier endBarrier,
                                       PDBImageView ivClose, UserAvatarView ivCover, BadgeView tvBadge,
                                       UsernameView tvNameLabel, PBDTextView tvTitle,
                                       TypingIndicatorAnimationView typingView) {
        this.rootLayout = rootLayout;
        this.blurView = blurView;
        this.endBarrier = endBarrier;
        this.ivClose = ivClose;
        this.ivCover = ivCover;
        this.tvBadge = tvBadge;
        this.tvNameLabel = tvNameLabel;
        this.tvTitle = tvTitle;
        this.typingView = typingView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    public static ViewInstantChatFloatBinding inflateInto(LayoutInflater inflater, ViewGroup parent,
                                                          boolean attachToParent) {
        // parent is passed only for layout parameters, and attachment happens below. So bind
        // always receives the inflated root itself rather than the parent.
        View root = inflater.inflate(R.layout.view_instant_chat_float, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewInstantChatFloatBinding bind(@NonNull View rootView) {
        // Lookups run in this order, and id always holds the one being tried, so the thrown
        // message reports the first view missing from the layout.
        int id = R.id.blur;
        View blurView = ViewBindings.findChildViewById(rootView, id);
        if (blurView != null) {
            id = R.id.endBarrier;
            Barrier endBarrier = ViewBindings.findChildViewById(rootView, id);
            if (endBarrier != null) {
                id = R.id.ivClose;
                PDBImageView ivClose = ViewBindings.findChildViewById(rootView, id);
                if (ivClose != null) {
                    id = R.id.ivCover;
                    UserAvatarView ivCover = ViewBindings.findChildViewById(rootView, id);
                    if (ivCover != null) {
                        id = R.id.tvBadge;
                        BadgeView tvBadge = ViewBindings.findChildViewById(rootView, id);
                        if (tvBadge != null) {
                            id = R.id.tvNameLabel;
                            UsernameView tvNameLabel = ViewBindings.findChildViewById(rootView, id);
                            if (tvNameLabel != null) {
                                id = R.id.tvTitle;
                                PBDTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                if (tvTitle != null) {
                                    id = R.id.typingView;
                                    TypingIndicatorAnimationView typingView = ViewBindings.findChildViewById(rootView, id);
                                    if (typingView != null) {
                                        // rootView must be a ConstraintLayout or this cast throws.
                                        return new ViewInstantChatFloatBinding((ConstraintLayout) rootView,
                                                blurView, endBarrier, ivClose, ivCover, tvBadge, tvNameLabel,
                                                tvTitle, typingView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing id into its resource name for the message. It throws
        // Resources.NotFoundException itself if the id has no name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ViewInstantChatFloatBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with no attach, so nothing is added to any view group.
        return inflateInto(inflater, null, false);
    }
}
