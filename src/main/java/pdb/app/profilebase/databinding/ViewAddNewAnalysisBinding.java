/*
 * Binds the view_add_new_analysis layout, whose root must be a LinearLayout, to typed final
 * fields. Both inflate overloads inflate it without attaching through the inflater, add it to the
 * parent only if asked, and then call bind. bind looks up each child by id in order and throws on
 * the first one missing.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.PBDTextView;
import pdb.app.profilebase.R;

public final class ViewAddNewAnalysisBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutNewAnalysis;

  @NonNull
  public final PBDTextView tvAddContent;

  @NonNull
  public final PBDTextView tvAddTitle;

  public ViewAddNewAnalysisBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutNewAnalysis, @NonNull PBDTextView tvAddContent,
      @NonNull PBDTextView tvAddTitle) {
    this.rootView = rootView;
    this.layoutNewAnalysis = layoutNewAnalysis;
    this.tvAddContent = tvAddContent;
    this.tvAddTitle = tvAddTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAddNewAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes are not applied, and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAddNewAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this returns the layout root itself; a true attachToParent then
    // needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.view_add_new_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a LinearLayout passes every lookup but fails with ClassCastException at the
   * cast in the return.
   */
  @NonNull
  public static ViewAddNewAnalysisBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.layoutNewAnalysis;
      LinearLayout layoutNewAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (layoutNewAnalysis == null) {
        break missingId;
      }

      id = R.id.tvAddContent;
      PBDTextView tvAddContent = ViewBindings.findChildViewById(rootView, id);
      if (tvAddContent == null) {
        break missingId;
      }

      id = R.id.tvAddTitle;
      PBDTextView tvAddTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddTitle == null) {
        break missingId;
      }

      return new ViewAddNewAnalysisBinding((LinearLayout) rootView, layoutNewAnalysis, tvAddContent,
          tvAddTitle);
    }
    // id still holds the first failed lookup; for example, if only tvAddTitle is missing, the
    // first two lookups succeed and the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
