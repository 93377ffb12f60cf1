/*
 * Holds typed references to the views of the fragment_chat layout, each found once by id. The
 * inflate methods create the layout and hand the root to bind, which resolves every child view and
 * builds the holder; getRoot returns the top ConstraintLayout. Every field is non-null once
 * construction succeeds, because bind throws instead of returning a partial binding.
 */
package pdb.app.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.AppTopBar;
import pdb.app.base.wigets.StateLayout;
import pdb.app.chat.R;
import pdb.app.chat.widgets.ChatInputPanelV2;
import pdb.app.chat.widgets.UnreadScrollView;

/**
 * 聊天页根视图绑定。
 */
public final class FragmentChatBinding implements ViewBinding {
    public final AppTopBar appTopBar;
    public final ChatInputPanelV2 chatInputPanel;
    public final LinearLayout chatListContainer;
    public final LinearLayout inputContainer;
    public final ConstraintLayout rootLayout;
    /**
     * Typed as ComposeView, so this list's content is given as Compose UI, not as child views.
     */
    public final ComposeView msgList;
    public final StateLayout stateLayout;
    public final UnreadScrollView unreadScrollView;

    public FragmentChatBinding(ConstraintLayout rootLayout, AppTopBar appTopBar, ChatInputPanelV2 chatInputPanel,
                               LinearLayout chatListContainer, LinearLayout inputContainer, ComposeView msgList,
                               StateLayout stateLayout, UnreadScrollView unreadScrollView) {
        this.rootLayout = rootLayout;
        this.appTopBar = appTopBar;
        this.chatInputPanel = chatInputPanel;
        this.chatListContainer = chatListContainer;
        this.inputContainer = inputContainer;
        this.msgList = msgList;
        this.stateLayout = stateLayout;
        this.unreadScrollView = unreadScrollView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }

    public static FragmentChatBinding inflateInto(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false while still passing parent lets the parent supply
        // layout parameters, and the view is then added by hand only when asked. A null parent is
        // fine here, but with attachToParent true addView would throw.
        View root = inflater.inflate(R.layout.fragment_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChatBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that on failure it still holds the first id not
        // found, and the exception names that view.
        int id = R.id.appTopBar;
        AppTopBar appTopBar = ViewBindings.findChildViewById(rootView, id);
        if (appTopBar != null) {
            id = R.id.chatInputPanel;
            ChatInputPanelV2 chatInputPanel = ViewBindings.findChildViewById(rootView, id);
            if (chatInputPanel != null) {
                id = R.id.chatListContainer;
                LinearLayout chatListContainer = ViewBindings.findChildViewById(rootView, id);
                if (chatListContainer != null) {
                    id = R.id.inputContainer;
                    LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
                    if (inputContainer != null) {
                        id = R.id.msgList;
                        ComposeView msgList = ViewBindings.findChildViewById(rootView, id);
                        if (msgList != null) {
                            id = R.id.stateLayout;
                            StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
                            if (stateLayout != null) {
                                id = R.id.unreadScrollView;
                                UnreadScrollView unreadScrollView = ViewBindings.findChildViewById(rootView, id);
                                if (unreadScrollView != null) {
                                    // The cast assumes the layout's root is a ConstraintLayout;
                                    // any other root type throws ClassCastException.
                                    return new FragmentChatBinding((ConstraintLayout) rootView, appTopBar, chatInputPanel,
                                            chatListContainer, inputContainer, msgList, stateLayout, unreadScrollView);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the root gets no parent layout parameters and is added to
        // nothing.
        return inflateInto(inflater, null, false);
    }
}
