/*
 * Binds the personality feed layout. inflate builds R.layout.fragment_profile_personality and
 * passes its root to bind, which finds the four required children by id and throws a
 * NullPointerException naming the first one that is absent. The root must be a RelativeLayout,
 * since bind casts to it, and getRoot returns that same view.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import pdb.app.base.wigets.SortFilterView;
import pdb.app.base.wigets.StateLayout;
import pdb.app.user.R;

public final class FragmentProfilePersonalityBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvPersonalityFeeds;

  @NonNull
  public final SortFilterView searchFilterView;

  @NonNull
  public final StateLayout stateLayout;

  public FragmentProfilePersonalityBinding(@NonNull RelativeLayout rootView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView rvPersonalityFeeds,
      @NonNull SortFilterView searchFilterView, @NonNull StateLayout stateLayout) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.rvPersonalityFeeds = rvPersonalityFeeds;
    this.searchFilterView = searchFilterView;
    this.stateLayout = stateLayout;
  }

  @NonNull
  public static FragmentProfilePersonalityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfilePersonalityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind to cast; a true
    // attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_profile_personality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfilePersonalityBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Lookups run refreshLayout, rvPersonalityFeeds, searchFilterView and stateLayout in that
    // order; for example, if both searchFilterView and stateLayout are absent, id holds
    // R.id.searchFilterView at the break and only that name appears in the message.
    missingId: {
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rvPersonalityFeeds;
      RecyclerView rvPersonalityFeeds = ViewBindings.findChildViewById(rootView, id);
      if (rvPersonalityFeeds == null) {
        break missingId;
      }

      id = R.id.searchFilterView;
      SortFilterView searchFilterView = ViewBindings.findChildViewById(rootView, id);
      if (searchFilterView == null) {
        break missingId;
      }

      id = R.id.stateLayout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root of another class throws
      // ClassCastException here, not the missing-view error.
      return new FragmentProfilePersonalityBinding((RelativeLayout) rootView, refreshLayout,
          rvPersonalityFeeds, searchFilterView, stateLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
