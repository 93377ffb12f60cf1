/*
 * Binds the settings_activity layout to typed fields: inflate builds the view tree, and bind then
 * finds each required child by id in a fixed order before constructing the binding. The root must
 * be a LinearLayout and all five children must exist; the first one missing ends the search with a
 * NullPointerException naming its resource. All fields are final, so a binding keeps the views
 * found when it was built.
 */
package pdb.app.tweak.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.AppTopBar;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.tweak.R;

public final class SettingsActivityBinding implements ViewBinding {
  /**
   * The inflated root itself, returned by getRoot; bind casts it without checking its type.
   */
  public final LinearLayout rootView;

  public final AppTopBar appBar;

  public final FrameLayout settings;

  public final PBDTextView tvAdId;

  public final PBDTextView tvFirebaseId;

  public final PBDTextView tvTestAd;

  public SettingsActivityBinding(LinearLayout rootView, AppTopBar appBar, FrameLayout settings,
      PBDTextView tvAdId, PBDTextView tvFirebaseId, PBDTextView tvTestAd) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.settings = settings;
    this.tvAdId = tvAdId;
    this.tvFirebaseId = tvFirebaseId;
    this.tvTestAd = tvTestAd;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false so the returned view is the layout root; a non-null parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      // Attaching with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.appBar;
      AppTopBar appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.tvAdID;
      PBDTextView tvAdId = ViewBindings.findChildViewById(rootView, id);
      if (tvAdId == null) {
        break missingId;
      }

      id = R.id.tvFirebaseID;
      PBDTextView tvFirebaseId = ViewBindings.findChildViewById(rootView, id);
      if (tvFirebaseId == null) {
        break missingId;
      }

      id = R.id.tvTestAd;
      PBDTextView tvTestAd = ViewBindings.findChildViewById(rootView, id);
      if (tvTestAd == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new SettingsActivityBinding((LinearLayout) rootView, appBar, settings, tvAdId,
          tvFirebaseId, tvTestAd);
    }
    // id holds the last id tried, so with both settings and tvTestAd missing the message names
    // settings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
