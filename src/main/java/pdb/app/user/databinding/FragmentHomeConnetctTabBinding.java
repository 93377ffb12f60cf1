/*
 * Binds the fragment_home_connetct_tab layout, whose root is an IRLRootFrameLayout, to typed
 * fields for its top bar, tab strip, pager and images. inflate builds the tree, and bind looks up
 * nine children in a fixed order, stopping at the first one absent and throwing a
 * NullPointerException that names its resource. The root serves twice, as rootView and as
 * irlRootFrame, so both fields hold the same object.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.BadgeView;
import pdb.app.base.wigets.DividerTabLayout;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.user.R;
import pdb.app.user.irl.IRLRootFrameLayout;

public final class FragmentHomeConnetctTabBinding implements ViewBinding {
  public final IRLRootFrameLayout rootView;

  public final View barSpace;

  public final ViewPager2 connectPager;

  public final BadgeView coverBadge;

  public final LinearLayout feedTopBar;

  /**
   * Not a looked-up child: bind fills it from the root view itself, so it is never null when
   * rootView is not.
   */
  public final IRLRootFrameLayout irlRootFrame;

  public final PDBImageView ivOptions;

  public final PDBImageView ivRewind;

  public final PDBImageView ivUserCover;

  public final DividerTabLayout tabLayout;

  public final PBDTextView tvIrlGenderTitle;

  public FragmentHomeConnetctTabBinding(IRLRootFrameLayout rootView, View barSpace,
      ViewPager2 connectPager, BadgeView coverBadge, LinearLayout feedTopBar,
      IRLRootFrameLayout irlRootFrame, PDBImageView ivOptions, PDBImageView ivRewind,
      PDBImageView ivUserCover, DividerTabLayout tabLayout, PBDTextView tvIrlGenderTitle) {
    this.rootView = rootView;
    this.barSpace = barSpace;
    this.connectPager = connectPager;
    this.coverBadge = coverBadge;
    this.feedTopBar = feedTopBar;
    this.irlRootFrame = irlRootFrame;
    this.ivOptions = ivOptions;
    this.ivRewind = ivRewind;
    this.ivUserCover = ivUserCover;
    this.tabLayout = tabLayout;
    this.tvIrlGenderTitle = tvIrlGenderTitle;
  }

  @Override
  public IRLRootFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeConnetctTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no layout params come from a parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static FragmentHomeConnetctTabBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; attaching is done by hand below, which keeps the returned view the
    // layout root.
    View root = inflater.inflate(R.layout.fragment_home_connetct_tab, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeConnetctTabBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.barSpace;
      View barSpace = ViewBindings.findChildViewById(rootView, id);
      if (barSpace == null) {
        break missingId;
      }

      id = R.id.connectPager;
      ViewPager2 connectPager = ViewBindings.findChildViewById(rootView, id);
      if (connectPager == null) {
        break missingId;
      }

      id = R.id.coverBadge;
      BadgeView coverBadge = ViewBindings.findChildViewById(rootView, id);
      if (coverBadge == null) {
        break missingId;
      }

      id = R.id.feedTopBar;
      LinearLayout feedTopBar = ViewBindings.findChildViewById(rootView, id);
      if (feedTopBar == null) {
        break missingId;
      }

      // The cast sits between lookups: once barSpace, connectPager, coverBadge and feedTopBar are
      // found, a root of another type throws ClassCastException before ivOptions is checked.
      IRLRootFrameLayout irlRootFrame = (IRLRootFrameLayout) rootView;

      id = R.id.ivOptions;
      PDBImageView ivOptions = ViewBindings.findChildViewById(rootView, id);
      if (ivOptions == null) {
        break missingId;
      }

      id = R.id.ivRewind;
      PDBImageView ivRewind = ViewBindings.findChildViewById(rootView, id);
      if (ivRewind == null) {
        break missingId;
      }

      id = R.id.ivUserCover;
      PDBImageView ivUserCover = ViewBindings.findChildViewById(rootView, id);
      if (ivUserCover == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      DividerTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvIrlGenderTitle;
      PBDTextView tvIrlGenderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIrlGenderTitle == null) {
        break missingId;
      }

      // The root is cast again here and passed twice, as rootView and as irlRootFrame.
      return new FragmentHomeConnetctTabBinding((IRLRootFrameLayout) rootView, barSpace,
          connectPager, coverBadge, feedTopBar, irlRootFrame, ivOptions, ivRewind, ivUserCover,
          tabLayout, tvIrlGenderTitle);
    }
    // With ivRewind missing, id still holds R.id.ivRewind after the break, so its resource name
    // goes into the message; getResourceName itself throws if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
