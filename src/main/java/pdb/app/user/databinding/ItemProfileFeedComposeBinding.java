/*
 * Binds the item_profile_feed_compose layout, whose root is a FeedPlayerTouchEventView holding a
 * PlayerStatusView and a ComposeView. inflate hands the new root to bind, which finds both
 * children by id and throws with the name of the first missing one.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.user.R;
import pdb.app.user.irl.FeedPlayerTouchEventView;
import pdb.app.user.irl.PlayerStatusView;

public final class ItemProfileFeedComposeBinding implements ViewBinding {
  @NonNull
  public final FeedPlayerTouchEventView rootView;

  @NonNull
  public final PlayerStatusView playerStatusView;

  /**
   * Holds the same object as rootView when built by bind, which casts rootView to fill both
   * fields.
   */
  @NonNull
  public final FeedPlayerTouchEventView root;

  @NonNull
  public final ComposeView profilePager;

  public ItemProfileFeedComposeBinding(@NonNull FeedPlayerTouchEventView rootView,
      @NonNull PlayerStatusView playerStatusView, @NonNull FeedPlayerTouchEventView root,
      @NonNull ComposeView profilePager) {
    this.rootView = rootView;
    this.playerStatusView = playerStatusView;
    this.root = root;
    this.profilePager = profilePager;
  }

  @Override
  @NonNull
  public FeedPlayerTouchEventView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileFeedComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileFeedComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that inflate returns the new root rather than the parent
    // before bind receives it.
    View root = inflater.inflate(R.layout.item_profile_feed_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileFeedComposeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.playerStatusView;
      PlayerStatusView playerStatusView = ViewBindings.findChildViewById(rootView, id);
      if (playerStatusView == null) {
        break missingId;
      }

      // The root is taken from rootView by cast rather than by lookup, because findChildViewById
      // searches only below rootView; a root of another class throws ClassCastException here,
      // before profilePager is checked.
      FeedPlayerTouchEventView root = (FeedPlayerTouchEventView) rootView;

      id = R.id.profilePager;
      ComposeView profilePager = ViewBindings.findChildViewById(rootView, id);
      if (profilePager == null) {
        break missingId;
      }

      return new ItemProfileFeedComposeBinding((FeedPlayerTouchEventView) rootView,
          playerStatusView, root, profilePager);
    }
    // Reached only after a break, when id names either playerStatusView or profilePager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
