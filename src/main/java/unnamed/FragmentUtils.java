/*
 * Extension helpers for fragments and activities: back navigation, colour and dp lookup, view
 * models, lifecycle-bound coroutines, back-stack popping, fragment results and arguments, and
 * fragment transactions. Each $default method reads a mask in which every set bit replaces one
 * argument with its default, then calls the full method. addFragment goes through the host
 * activity's support manager, popping and hideAndAddFragment through the parent manager, and
 * showChildFragment through the child manager. Intrinsics checks throw on null arguments.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import pdb.app.base.R;

public abstract class FragmentUtils {
    /**
     * Does nothing when the fragment has no activity. Otherwise the dispatcher runs any enabled
     * back callback before the default back behaviour.
     */
    public static final void handleBackPressed(Fragment fragment) {
        ComponentActivity activity;
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        if ((activity = fragment.getActivity()) == null) {
            return;
        }
        OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
        if (onBackPressedDispatcher != null) {
            onBackPressedDispatcher.onBackPressed();
        }
    }

    /** The same back step as handleBackPressed, under the name other screens call. */
    public static final void navigateBack(Fragment fragment) {
        handleBackPressed(fragment);
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached.
     */
    public static final int getColor(Fragment fragment, int id) {
        return androidx.core.content.ContextCompat.getColor(fragment.requireContext(), id);
    }

    /**
     * Also needs an attached fragment, and converts through DensityUtils with its context.
     */
    public static final int dpToPx(Fragment fragment, int dp) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        return DensityUtils.INSTANCE.dpToPx(dp, requireContext);
    }

    /**
     * The view model is scoped to owner; the receiver is only null-checked. Passing a shared
     * parent as owner gives every caller one instance.
     */
    public static final ViewModel viewModelOf(Fragment fragment, Class viewModelClass, Fragment owner) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(viewModelClass, "");
        Intrinsics.checkNotNullParameter(owner, "fragment");
        ViewModel viewModel = new ViewModelProvider(owner).get(viewModelClass);
        return viewModel;
    }

    /**
     * When fromActivity is true, all fragments of the host activity share one instance per class;
     * when false, the scope is this fragment. get returns the stored instance or creates one.
     */
    public static final ViewModel getViewModel(Fragment fragment, Class viewModelClass, boolean fromActivity) {
        ViewModelProvider viewModelProvider;
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(viewModelClass, "");
        if (fromActivity) {
            FragmentActivity requireActivity = fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity(...)");
            viewModelProvider = new ViewModelProvider(requireActivity);
        } else {
            viewModelProvider = new ViewModelProvider(fragment);
        }
        ViewModel viewModel = viewModelProvider.get(viewModelClass);
        return viewModel;
    }

    /**
     * Mask bit 2 defaults fromActivity to false, which gives a fragment-scoped model.
     */
    public static ViewModel getViewModel$default(Fragment fragment, Class viewModelClass, boolean fromActivity, int mask, Object marker) {
        if ((mask & 2) != 0) {
            fromActivity = false;
        }
        return getViewModel(fragment, viewModelClass, fromActivity);
    }

    /**
     * Runs in the fragment lifecycle's coroutine scope, so the coroutine is cancelled when the
     * fragment is destroyed, not when only its view is. The returned Job allows an earlier cancel.
     */
    public static final Job launchInLifecycle(Fragment fragment, CoroutineStart start, Function2 block) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(start, "start");
        Intrinsics.checkNotNullParameter(block, "block");
        Lifecycle lifecycle = fragment.getLifecycle();
        Intrinsics.checkNotNullExpressionValue(lifecycle, "<get-lifecycle>(...)");
        return MiscUtilsKt.launchCoroutine(LifecycleKt.getCoroutineScope(lifecycle), DispatcherProvider.get(), start, block);
    }

    /**
     * Mask bit 1 defaults start to CoroutineStart.DEFAULT.
     */
    public static Job launchInLifecycle$default(Fragment fragment, CoroutineStart start, Function2 block, int mask, Object marker) {
        if ((mask & 1) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        return launchInLifecycle(fragment, start, block);
    }

    /**
     * Pops one entry while the parent manager holds more than threshold entries. Otherwise it
     * dismisses an enclosing DialogFragment or finishes the activity. Example with threshold 1:
     * two entries pop the top one, and one entry falls through.
     */
    public static final void popBackStackOrFinish(Fragment fragment, int threshold) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        if (fragment.getParentFragmentManager().getBackStackEntryCount() > threshold) {
            fragment.getParentFragmentManager().popBackStack();
            return;
        }
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment instanceof DialogFragment) {
            ((DialogFragment) parentFragment).dismiss();
            return;
        }
        if (parentFragment == null) {
            parentFragment = fragment;
        }
        parentFragment.requireActivity().finish();
    }

    /**
     * The default threshold of 1 never pops the last entry; the activity finishes instead.
     */
    public static void popBackStackOrFinish$default(Fragment fragment, int threshold, int mask, Object marker) {
        if ((mask & 1) != 0) {
            threshold = 1;
        }
        popBackStackOrFinish(fragment, threshold);
    }

    /**
     * A null or empty name pops the top entry. Flag 1 (POP_BACK_STACK_INCLUSIVE) removes the named
     * entry and all above it. A Throwable, such as the IllegalStateException after state is saved,
     * is logged and swallowed.
     */
    public static final void popBackStackSafely(Fragment fragment, String name) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        try {
            if (name == null || name.length() == 0) {
                fragment.getParentFragmentManager().popBackStack();
            } else {
                fragment.getParentFragmentManager().popBackStack(name, 1);
            }
        } catch (Throwable throwable) {
            Logger3.INSTANCE.error("App", throwable, null);
        }
    }

    public static void popBackStackSafely$default(Fragment fragment, String name, int mask, Object marker) {
        if ((mask & 1) != 0) {
            name = null;
        }
        popBackStackSafely(fragment, name);
    }

    /**
     * fillParams writes into a new Bundle, which is posted under requestKey for that key's
     * listener on this manager.
     */
    public static final void putFragmentResult(FragmentManager fragmentManager, String requestKey, Function1 fillParams) {
        Intrinsics.checkNotNullParameter(fragmentManager, "<this>");
        Intrinsics.checkNotNullParameter(requestKey, "requestKey");
        Intrinsics.checkNotNullParameter(fillParams, "fillParams");
        Bundle bundle = new Bundle();
        fillParams.invoke(bundle);
        Unit unit = Unit.INSTANCE;
        fragmentManager.setFragmentResult(requestKey, bundle);
    }

    /**
     * An existing child with this tag is only shown. Otherwise creator supplies a fragment, which
     * is added untagged to containerViewId. Either way the transaction joins the child back stack
     * under tag.
     */
    public static final void showChildFragment(Fragment fragment, int containerViewId, String tag, Function0 creator) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(creator, "creator");
        Fragment findFragmentByTag = fragment.getChildFragmentManager().findFragmentByTag(tag);
        FragmentTransaction beginTransaction = fragment.getChildFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(beginTransaction, "beginTransaction(...)");
        FragmentTransaction show;
        if (findFragmentByTag != null) {
            show = beginTransaction.show(findFragmentByTag);
        } else {
            Fragment created = (Fragment) creator.invoke();
            show = beginTransaction.add(containerViewId, created).show(created);
        }
        show.addToBackStack(tag).commit();
    }

    /**
     * Mask bit 1 defaults containerViewId to R.id.fragment_container.
     */
    public static void showChildFragment$default(Fragment fragment, int containerViewId, String tag, Function0 creator, int mask, Object marker) {
        if ((mask & 1) != 0) {
            containerViewId = R.id.fragment_container;
        }
        showChildFragment(fragment, containerViewId, tag, creator);
    }

    /**
     * Uses the host activity's manager, not the parent manager. A null fragmentToHide hides the
     * receiver, so this path always hides something.
     */
    public static final void addFragment(Fragment fragment, Fragment target, int containerViewId, Fragment fragmentToHide, String backStackName, boolean animate) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(target, "fragment");
        FragmentActivity requireActivity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity(...)");
        commitFragment(requireActivity, target, containerViewId, fragmentToHide == null ? fragment : fragmentToHide, backStackName, animate);
    }

    /** [addFragment] with its defaults: the fragment container, [fragment] hidden, a back-stack entry named after [target]. */
    public static void addFragment(Fragment fragment, Fragment target) {
        // Mask 30 is bits 2, 4, 8 and 16, so all four trailing arguments default and the 0, null,
        // null and false passed here are ignored.
        addFragment$default(fragment, target, 0, null, null, false, 30, null);
    }

    /** Shows [fragment] as the activity's content (see replaceFragment.kt). */
    public static void replaceFragment(FragmentActivity fragmentActivity, Fragment fragment) {
        ReplaceFragmentKt.replaceFragment(fragmentActivity, fragment, null, android.R.id.content);
    }

    /** [commitFragment] with its defaults: the fragment container, nothing hidden, a back-stack entry named after [fragment]. */
    public static void commitFragment(FragmentActivity fragmentActivity, Fragment fragment) {
        // Mask 30 defaults all four trailing arguments here as well.
        commitFragment$default(fragmentActivity, fragment, 0, null, null, false, 30, null);
    }

    /**
     * The fragment's simple class name is its tag, and add runs only when no fragment holds that
     * tag yet.
     */
    public static final void commitFragment(FragmentActivity fragmentActivity, Fragment fragment, int containerViewId, Fragment fragmentToHide, String backStackName, boolean animate) {
        Intrinsics.checkNotNullParameter(fragmentActivity, "<this>");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        String simpleName = fragment.getClass().getSimpleName();
        // A commit after the state is saved would throw IllegalStateException, so the call is
        // dropped silently.
        if (fragmentActivity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        FragmentTransaction beginTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(beginTransaction, "beginTransaction(...)");
        if (fragmentActivity.getSupportFragmentManager().findFragmentByTag(simpleName) == null) {
            // Needs animate and a non-null name. Example: animate true with name "" sets the
            // animations but adds no back-stack entry.
            if (animate && backStackName != null) {
                beginTransaction.setCustomAnimations(R.anim.frament_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
            }
            beginTransaction.add(containerViewId, fragment, simpleName);
        }
        FragmentTransaction show = beginTransaction.show(fragment);
        if (fragmentToHide != null) {
            show.hide(fragmentToHide);
        }
        // A null or empty name leaves no entry, so back will not undo this transaction.
        if (!(backStackName == null || backStackName.length() == 0)) {
            show.addToBackStack(backStackName);
        }
        show.commit();
    }

    /**
     * Bits 2, 4, 8 and 16 default the container to R.id.fragment_container, fragmentToHide to null
     * (hiding the receiver), the name to target's simple class name and animate to false.
     */
    public static void addFragment$default(Fragment fragment, Fragment target, int containerViewId, Fragment fragmentToHide, String backStackName, boolean animate, int mask, Object marker) {
        if ((mask & 2) != 0) {
            containerViewId = R.id.fragment_container;
        }
        int resolvedContainerId = containerViewId;
        if ((mask & 4) != 0) {
            fragmentToHide = null;
        }
        Fragment resolvedFragmentToHide = fragmentToHide;
        if ((mask & 8) != 0) {
            backStackName = target.getClass().getSimpleName();
        }
        String resolvedBackStackName = backStackName;
        if ((mask & 16) != 0) {
            animate = false;
        }
        addFragment(fragment, target, resolvedContainerId, resolvedFragmentToHide, resolvedBackStackName, animate);
    }

    /**
     * Same mask layout as addFragment$default. The name comes from fragment's class, and a null
     * fragmentToHide hides nothing.
     */
    public static void commitFragment$default(FragmentActivity fragmentActivity, Fragment fragment, int containerViewId, Fragment fragmentToHide, String backStackName, boolean animate, int mask, Object marker) {
        if ((mask & 2) != 0) {
            containerViewId = R.id.fragment_container;
        }
        int resolvedContainerId = containerViewId;
        if ((mask & 4) != 0) {
            fragmentToHide = null;
        }
        Fragment resolvedFragmentToHide = fragmentToHide;
        if ((mask & 8) != 0) {
            backStackName = fragment.getClass().getSimpleName();
        }
        String resolvedBackStackName = backStackName;
        if ((mask & 16) != 0) {
            animate = false;
        }
        commitFragment(fragmentActivity, fragment, resolvedContainerId, resolvedFragmentToHide, resolvedBackStackName, animate);
    }

    /**
     * Adds target in the parent manager, hides the receiver and records an entry named after
     * target's class, so back re-shows the receiver. It does not look for an existing instance.
     */
    public static final void hideAndAddFragment(Fragment fragment, Fragment target, int containerViewId) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(target, "fragment");
        fragment.getParentFragmentManager().beginTransaction().add(containerViewId, target).show(target).hide(fragment).addToBackStack(target.getClass().getSimpleName()).commit();
    }

    /**
     * Mask bit 2 defaults containerViewId to R.id.fragment_container.
     */
    public static void hideAndAddFragment$default(Fragment fragment, Fragment target, int containerViewId, int mask, Object marker) {
        if ((mask & 2) != 0) {
            containerViewId = R.id.fragment_container;
        }
        hideAndAddFragment(fragment, target, containerViewId);
    }

    /**
     * Replaces any arguments with a new Bundle filled by block and returns the same fragment for
     * chaining. setArguments throws once the fragment is added and its state is saved.
     */
    public static final Fragment withArguments(Fragment fragment, Function1 block) {
        Intrinsics.checkNotNullParameter(fragment, "<this>");
        Intrinsics.checkNotNullParameter(block, "block");
        Bundle bundle = new Bundle();
        block.invoke(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }
}
