/*
 * Binds the personality picker layout to typed fields. inflate builds
 * R.layout.fragment_profile_pick_personality, optionally adds it to a parent, and hands the root
 * to bind, which resolves all eight required children by id before calling the constructor. A
 * missing child stops bind with a NullPointerException naming its resource, and a root that is not
 * a LinearLayout fails the final cast. Three ActionCell fields, two OptionPickerListView fields
 * and two PBDTextView fields are told apart only by their ids, so swapping two ids of the same
 * type in the layout still binds without error.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.ActionCell;
import pdb.app.base.wigets.AppTopBar;
import pdb.app.base.wigets.OptionPickerListView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.user.R;

public final class FragmentProfilePickPersonalityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTopBar appTopBar;

  @NonNull
  public final ActionCell feelingTodayAction;

  @NonNull
  public final OptionPickerListView rvOptions;

  @NonNull
  public final OptionPickerListView rvPronounOptions;

  @NonNull
  public final ActionCell showAgeAction;

  @NonNull
  public final ActionCell showRegionAction;

  @NonNull
  public final PBDTextView tvAgeHint;

  @NonNull
  public final PBDTextView tvRegionHint;

  /**
   * Takes the views as given without checks; bind passes each one only after its lookup returned
   * non-null.
   */
  public FragmentProfilePickPersonalityBinding(@NonNull LinearLayout rootView,
      @NonNull AppTopBar appTopBar, @NonNull ActionCell feelingTodayAction,
      @NonNull OptionPickerListView rvOptions, @NonNull OptionPickerListView rvPronounOptions,
      @NonNull ActionCell showAgeAction, @NonNull ActionCell showRegionAction,
      @NonNull PBDTextView tvAgeHint, @NonNull PBDTextView tvRegionHint) {
    this.rootView = rootView;
    this.appTopBar = appTopBar;
    this.feelingTodayAction = feelingTodayAction;
    this.rvOptions = rvOptions;
    this.rvPronounOptions = rvPronounOptions;
    this.showAgeAction = showAgeAction;
    this.showRegionAction = showRegionAction;
    this.tvAgeHint = tvAgeHint;
    this.tvRegionHint = tvRegionHint;
  }

  @NonNull
  public static FragmentProfilePickPersonalityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's layout_* attributes produce no LayoutParams, and the view
    // is left unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfilePickPersonalityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root itself is returned for bind; a true
    // attachToParent then needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_profile_pick_personality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfilePickPersonalityBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The order of these eight lookups decides which id is reported: with appTopBar and
    // feelingTodayAction present and rvOptions missing, the break leaves id as R.id.rvOptions even
    // if later views are missing too.
    missingId: {
      id = R.id.appTopBar;
      AppTopBar appTopBar = ViewBindings.findChildViewById(rootView, id);
      if (appTopBar == null) {
        break missingId;
      }

      id = R.id.feelingTodayAction;
      ActionCell feelingTodayAction = ViewBindings.findChildViewById(rootView, id);
      if (feelingTodayAction == null) {
        break missingId;
      }

      id = R.id.rvOptions;
      OptionPickerListView rvOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvOptions == null) {
        break missingId;
      }

      id = R.id.rvPronounOptions;
      OptionPickerListView rvPronounOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvPronounOptions == null) {
        break missingId;
      }

      id = R.id.showAgeAction;
      ActionCell showAgeAction = ViewBindings.findChildViewById(rootView, id);
      if (showAgeAction == null) {
        break missingId;
      }

      id = R.id.showRegionAction;
      ActionCell showRegionAction = ViewBindings.findChildViewById(rootView, id);
      if (showRegionAction == null) {
        break missingId;
      }

      id = R.id.tvAgeHint;
      PBDTextView tvAgeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAgeHint == null) {
        break missingId;
      }

      id = R.id.tvRegionHint;
      PBDTextView tvRegionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRegionHint == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeded, so a root of another class throws
      // ClassCastException here rather than the missing-view error.
      return new FragmentProfilePickPersonalityBinding((LinearLayout) rootView, appTopBar,
          feelingTodayAction, rvOptions, rvPronounOptions, showAgeAction, showRegionAction,
          tvAgeHint, tvRegionHint);
    }
    // getResourceName turns the numeric id into package:id/name text, so the message below names
    // the view as the layout declares it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers get the root's real type
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
