/*
 * Wraps the inflated welcome-login layout and exposes its child views as final fields. inflate
 * always inflates without attaching, optionally adds the root to the parent afterwards, and then
 * hands the root to bind. bind looks up nine required children by id in a fixed order and stops at
 * the first missing one, throwing a NullPointerException that names that id's resource. When every
 * child is found, bind builds the binding through the constructor, which just stores the
 * references.
 */
package pdb.app.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.PBDTextView;
import pdb.app.login.R;
import pdb.app.login.wigets.LoginOptionView;

public final class FragmentWelcomeLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout that getRoot returns; bind casts the passed view to
   * ConstraintLayout, so a root of another type fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutCheck;

  @NonNull
  public final FrameLayout layoutLoading;

  @NonNull
  public final LoginOptionView loginDirect;

  @NonNull
  public final PBDTextView loginMore;

  @NonNull
  public final FrameLayout loginMoreLayout;

  @NonNull
  public final PBDTextView loginWithEmail;

  @NonNull
  public final LoginOptionView loginWithGoogle;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final AppCompatImageView videoView;

  /**
   * Stores the views as given, with no lookup or runtime null check, so a caller other than bind
   * must supply the matching views itself.
   */
  public FragmentWelcomeLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout layoutCheck, @NonNull FrameLayout layoutLoading,
      @NonNull LoginOptionView loginDirect, @NonNull PBDTextView loginMore,
      @NonNull FrameLayout loginMoreLayout, @NonNull PBDTextView loginWithEmail,
      @NonNull LoginOptionView loginWithGoogle, @NonNull TextView tvPrivacy,
      @NonNull AppCompatImageView videoView) {
    this.rootView = rootView;
    this.layoutCheck = layoutCheck;
    this.layoutLoading = layoutLoading;
    this.loginDirect = loginDirect;
    this.loginMore = loginMore;
    this.loginMoreLayout = loginMoreLayout;
    this.loginWithEmail = loginWithEmail;
    this.loginWithGoogle = loginWithGoogle;
    this.tvPrivacy = tvPrivacy;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and attaching by hand below keeps the returned view the layout root
    // rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.fragment_welcome_login, parent, false);
    // If attachToParent is true and parent is null, addView fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing child can be reported by name.
    int id;
    // Labeled block: any break skips the constructor call and falls through to the error path,
    // with id still holding the failed lookup.
    missingId: {
      // Lookup order decides the message: when several views are missing, only the first in this
      // sequence is reported.
      id = R.id.layoutCheck;
      FrameLayout layoutCheck = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheck == null) {
        break missingId;
      }

      id = R.id.layoutLoading;
      FrameLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.loginDirect;
      LoginOptionView loginDirect = ViewBindings.findChildViewById(rootView, id);
      if (loginDirect == null) {
        break missingId;
      }

      id = R.id.loginMore;
      PBDTextView loginMore = ViewBindings.findChildViewById(rootView, id);
      if (loginMore == null) {
        break missingId;
      }

      id = R.id.loginMoreLayout;
      FrameLayout loginMoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginMoreLayout == null) {
        break missingId;
      }

      id = R.id.loginWithEmail;
      PBDTextView loginWithEmail = ViewBindings.findChildViewById(rootView, id);
      if (loginWithEmail == null) {
        break missingId;
      }

      id = R.id.loginWithGoogle;
      LoginOptionView loginWithGoogle = ViewBindings.findChildViewById(rootView, id);
      if (loginWithGoogle == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.videoView;
      AppCompatImageView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new FragmentWelcomeLoginBinding((ConstraintLayout) rootView, layoutCheck,
          layoutLoading, loginDirect, loginMore, loginMoreLayout, loginWithEmail, loginWithGoogle,
          tvPrivacy, videoView);
    }
    // Turns the numeric id into its resource name, so a missing tvPrivacy is reported by name
    // rather than as 2131363788.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
