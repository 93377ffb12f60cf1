/*
 * Holds the two views of the item_billing_plans layout. inflate builds the layout, adds it to the
 * parent when asked, and hands the root to bind. bind finds planView and tvOff by id, and it
 * throws if either one is missing. The root must be a FrameLayout, because bind casts it to one.
 */
package pdb.app.billing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import pdb.app.billing.R;
import pdb.app.billing.widgets.SubPlanView;

public final class ItemBillingPlansBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final SubPlanView planView;
    @NonNull
    public final TextView tvOff;

    private ItemBillingPlansBinding(@NonNull FrameLayout rootView, @NonNull SubPlanView planView,
            @NonNull TextView tvOff) {
        this.rootView = rootView;
        this.planView = planView;
        this.tvOff = tvOff;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBillingPlansBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root and not the parent, and
        // bind needs that root. If attachToParent is true while parent is null, addView throws.
        View root = inflater.inflate(R.layout.item_billing_plans, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBillingPlansBinding bind(@NonNull View rootView) {
        SubPlanView planView = rootView.findViewById(R.id.planView);
        TextView tvOff = rootView.findViewById(R.id.tvOff);
        // A layout that lacks either id fails here at bind time, not later when a caller first
        // touches the field.
        if (planView == null || tvOff == null) {
            throw new NullPointerException("Missing required view in item_billing_plans");
        }
        return new ItemBillingPlansBinding((FrameLayout) rootView, planView, tvOff);
    }
}
