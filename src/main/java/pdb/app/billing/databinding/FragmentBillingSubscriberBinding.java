/*
 * Binds the billing subscriber fragment layout to typed, final view fields. inflate creates the
 * view tree and hands it to bind, which resolves fifteen required children by ID one after another
 * and passes them, with the root, to the constructor. bind can also be called on its own for a
 * view tree inflated elsewhere. The first ID that finds no view stops binding with a
 * NullPointerException naming that resource, so a returned binding always has every field set.
 */
package pdb.app.billing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.LoadingTextView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.base.wigets.PagerIndicator;
import pdb.app.base.wigets.StateLayout;
import pdb.app.billing.R;
import pdb.app.billing.widgets.PremiumLevelUpView;

public final class FragmentBillingSubscriberBinding implements ViewBinding {
    /**
     * Background image view looked up by the bgLottie ID; like every field here it is final and
     * non-null once bind succeeds.
     */
    @NonNull
    public final PDBImageView bgLottie;
    @NonNull
    public final NestedScrollView cardScroller;
    @NonNull
    public final PBDTextView getMyWings;
    @NonNull
    public final PDBImageView ivClose;
    @NonNull
    public final PremiumLevelUpView levelUpView;
    @NonNull
    public final RecyclerView rvPlans;
    /**
     * Top-level view of the inflated layout, returned by getRoot; bind casts the root it is given
     * to this type.
     */
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final StateLayout stateLayout;
    @NonNull
    public final PBDTextView tvBottomHint;
    /**
     * Continue control typed as LoadingTextView, so the layout's tvContinue view must be of that
     * class or the cast in bind throws ClassCastException.
     */
    @NonNull
    public final LoadingTextView tvContinue;
    @NonNull
    public final PBDTextView tvFreeDays;
    @NonNull
    public final PBDTextView tvPrivacy;
    @NonNull
    public final PBDTextView tvTerms;
    @NonNull
    public final LinearLayout wingsCardLayout;
    @NonNull
    public final PagerIndicator wingsIndicator;
    @NonNull
    public final ViewPager2 wingsPager;

    /**
     * Only stores the views and does no lookup or checking, so bind is the path that guarantees
     * none is missing.
     */
    public FragmentBillingSubscriberBinding(@NonNull ConstraintLayout rootView,
            @NonNull PDBImageView bgLottie, @NonNull NestedScrollView cardScroller,
            @NonNull PBDTextView getMyWings, @NonNull PDBImageView ivClose,
            @NonNull PremiumLevelUpView levelUpView, @NonNull RecyclerView rvPlans,
            @NonNull StateLayout stateLayout, @NonNull PBDTextView tvBottomHint,
            @NonNull LoadingTextView tvContinue, @NonNull PBDTextView tvFreeDays,
            @NonNull PBDTextView tvPrivacy, @NonNull PBDTextView tvTerms,
            @NonNull LinearLayout wingsCardLayout, @NonNull PagerIndicator wingsIndicator,
            @NonNull ViewPager2 wingsPager) {
        this.rootView = rootView;
        this.bgLottie = bgLottie;
        this.cardScroller = cardScroller;
        this.getMyWings = getMyWings;
        this.ivClose = ivClose;
        this.levelUpView = levelUpView;
        this.rvPlans = rvPlans;
        this.stateLayout = stateLayout;
        this.tvBottomHint = tvBottomHint;
        this.tvContinue = tvContinue;
        this.tvFreeDays = tvFreeDays;
        this.tvPrivacy = tvPrivacy;
        this.tvTerms = tvTerms;
        this.wingsCardLayout = wingsCardLayout;
        this.wingsIndicator = wingsIndicator;
        this.wingsPager = wingsPager;
    }

    /**
     * Returns the same root that was bound, meeting the ViewBinding contract so generic code can
     * attach or use the layout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root element's layout parameters are
     * not resolved against any parent.
     */
    @NonNull
    public static FragmentBillingSubscriberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBillingSubscriberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false for attaching, so the parent only supplies layout
        // parameters and attaching is done by hand below; passing true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_billing_subscriber, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so a missing view throws only after the root has already
        // been added to the parent.
        return bind(root);
    }

    @NonNull
    public static FragmentBillingSubscriberBinding bind(@NonNull View rootView) {
        // id always holds the ID currently being resolved, so when a lookup fails the nested
        // checks fall through with the failing ID still set.
        int id = R.id.bgLottie;
        // findChildViewById searches the root's descendants and returns null when no view has the
        // ID; lookups run in a fixed order, so the first missing view is the one reported.
        PDBImageView pDBImageView = (PDBImageView) ViewBindings.findChildViewById(rootView, id);
        if (pDBImageView != null) {
            id = R.id.cardScroller;
            NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView != null) {
                id = R.id.getMyWings;
                PBDTextView pBDTextView = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                if (pBDTextView != null) {
                    id = R.id.ivClose;
                    PDBImageView pDBImageView2 = (PDBImageView) ViewBindings.findChildViewById(rootView, id);
                    if (pDBImageView2 != null) {
                        id = R.id.levelUpView;
                        PremiumLevelUpView premiumLevelUpView = (PremiumLevelUpView) ViewBindings.findChildViewById(rootView, id);
                        if (premiumLevelUpView != null) {
                            id = R.id.rvPlans;
                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                            if (recyclerView != null) {
                                id = R.id.stateLayout;
                                StateLayout stateLayout = (StateLayout) ViewBindings.findChildViewById(rootView, id);
                                if (stateLayout != null) {
                                    id = R.id.tvBottomHint;
                                    PBDTextView pBDTextView2 = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                    if (pBDTextView2 != null) {
                                        id = R.id.tvContinue;
                                        LoadingTextView loadingTextView = (LoadingTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (loadingTextView != null) {
                                            id = R.id.tvFreeDays;
                                            PBDTextView pBDTextView3 = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (pBDTextView3 != null) {
                                                id = R.id.tvPrivacy;
                                                PBDTextView pBDTextView4 = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                if (pBDTextView4 != null) {
                                                    id = R.id.tvTerms;
                                                    PBDTextView pBDTextView5 = (PBDTextView) ViewBindings.findChildViewById(rootView, id);
                                                    if (pBDTextView5 != null) {
                                                        id = R.id.wingsCardLayout;
                                                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                        if (linearLayout != null) {
                                                            id = R.id.wingsIndicator;
                                                            PagerIndicator pagerIndicator = (PagerIndicator) ViewBindings.findChildViewById(rootView, id);
                                                            if (pagerIndicator != null) {
                                                                id = R.id.wingsPager;
                                                                ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
                                                                if (viewPager2 != null) {
                                                                    // Reached only when all fifteen lookups succeed; the
                                                                    // root itself is cast to ConstraintLayout, so a root
                                                                    // of another type throws ClassCastException.
                                                                    return new FragmentBillingSubscriberBinding((ConstraintLayout) rootView, pDBImageView, nestedScrollView, pBDTextView, pDBImageView2, premiumLevelUpView, recyclerView, stateLayout, pBDTextView2, loadingTextView, pBDTextView3, pBDTextView4, pBDTextView5, linearLayout, pagerIndicator, viewPager2);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing int back into its package:type/name form for the
        // message, for example one ending in id/tvTerms when tvTerms is absent.
        String strConcat = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id));
        // Throwing here instead of returning null means callers never receive a partly bound
        // object.
        throw new NullPointerException(strConcat);
    }
}
