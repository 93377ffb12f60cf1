/*
 * Binds the item_multi_sort_filter layout to typed fields. inflate loads the layout, adds it to
 * the parent only when asked, and then hands the root to bind. bind casts the root to
 * LinearLayout, stores it as both rootView and rootLayout, and looks up the close button, icon and
 * name text by id. If any of the three children is absent, bind throws a NullPointerException
 * naming the missing resource.
 */
package pdb.app.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.R;
import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.PBDTextView;

public final class ItemMultiSortFilterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final PDBImageView closeButton;

  @NonNull
  public final PDBImageView icon;

  @NonNull
  public final PBDTextView nameText;

  public ItemMultiSortFilterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout,
      @NonNull PDBImageView closeButton, @NonNull PDBImageView icon,
      @NonNull PBDTextView nameText) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.closeButton = closeButton;
    this.icon = icon;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiSortFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiSortFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false, so the call returns the layout's own root
    // rather than the parent, and attaching is done by hand below; callers passing true must also
    // pass a non-null parent.
    View root = inflater.inflate(R.layout.item_multi_sort_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiSortFilterBinding bind(@NonNull View rootView) {
    // The layout root must itself be a LinearLayout, or this cast throws ClassCastException before
    // any lookup.
    LinearLayout rootLayout = (LinearLayout) rootView;
    int id;
    // Each lookup first stores its id, so a failed lookup breaks out of this block with id naming
    // the view that was not found.
    missingId: {
      id = R.id.ivClose;
      PDBImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      PDBImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tvName;
      PBDTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      return new ItemMultiSortFilterBinding(rootLayout, rootLayout, closeButton, icon, nameText);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
