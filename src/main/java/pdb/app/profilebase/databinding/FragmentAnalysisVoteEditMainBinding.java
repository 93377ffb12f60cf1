/*
 * Binds the views of the fragment_analysis_vote_edit_main layout to typed final fields, so callers
 * reach them without their own ID lookups. inflate builds the view tree and hands it to bind. bind
 * finds each of five children by ID, casts each one, and builds the binding only when all five are
 * present; otherwise it throws and names the first missing ID.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.AppTopBar;
import pdb.app.base.wigets.OptionPickerListView;
import pdb.app.base.wigets.StateLayout;
import pdb.app.profilebase.R;

public final class FragmentAnalysisVoteEditMainBinding implements ViewBinding {
    public final RelativeLayout root;
    public final AppTopBar appTopBar;
    public final StateLayout listStateLayout;
    public final RecyclerView rvAnalysis;
    public final OptionPickerListView rvVotes;
    public final StateLayout stateLayout;

    public FragmentAnalysisVoteEditMainBinding(RelativeLayout root, AppTopBar appTopBar, StateLayout listStateLayout, RecyclerView rvAnalysis, OptionPickerListView rvVotes, StateLayout stateLayout) {
        this.root = root;
        this.appTopBar = appTopBar;
        this.listStateLayout = listStateLayout;
        this.rvAnalysis = rvAnalysis;
        this.rvVotes = rvVotes;
        this.stateLayout = stateLayout;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }

    public static FragmentAnalysisVoteEditMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply layout parameters without
        // adding the view; attaching happens explicitly below, and only on request.
        View root = inflater.inflate(R.layout.fragment_analysis_vote_edit_main, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null, because addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAnalysisVoteEditMainBinding bind(@NonNull View rootView) {
        // id always holds the ID of the latest lookup, so when a check fails the throw below can
        // name that view.
        int id = R.id.appTopBar;
        AppTopBar appTopBar = (AppTopBar) ViewBindings.findChildViewById(rootView, id);
        if (appTopBar != null) {
            id = R.id.listStateLayout;
            StateLayout listStateLayout = (StateLayout) ViewBindings.findChildViewById(rootView, id);
            if (listStateLayout != null) {
                id = R.id.rvAnalysis;
                RecyclerView rvAnalysis = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (rvAnalysis != null) {
                    id = R.id.rvVotes;
                    // Each cast throws ClassCastException if the view under that ID has another
                    // type; only a null result leads to the missing-view message.
                    OptionPickerListView rvVotes = (OptionPickerListView) ViewBindings.findChildViewById(rootView, id);
                    if (rvVotes != null) {
                        id = R.id.stateLayout;
                        StateLayout stateLayout = (StateLayout) ViewBindings.findChildViewById(rootView, id);
                        if (stateLayout != null) {
                            // rootView is not looked up by ID; it is cast, so the layout's root
                            // must be a RelativeLayout.
                            return new FragmentAnalysisVoteEditMainBinding((RelativeLayout) rootView, appTopBar, listStateLayout, rvAnalysis, rvVotes, stateLayout);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if appTopBar and listStateLayout
        // are found but rvAnalysis is not, the message carries rvAnalysis's resource name, and
        // rvVotes and stateLayout are never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentAnalysisVoteEditMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
