/*
 * Base fragment that resolves a typed ViewModel from its own or the host activity's provider and
 * ties its view to a BaseActivity host. In onViewCreated it registers the back callback and
 * observes the activity's navigation-bar and keyboard heights, passing them to the onNavBarChanged
 * and onKeyboardChanged hooks. In onDestroyView it removes those observers and cancels the view's
 * coroutine scope. Visibility is recomputed on lifecycle events and on hide or show, and
 * onVisibilityChanged fires only when the value changes. The launch helpers use the view lifecycle
 * scope, so they need a live view.
 */
package pdb.app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.AppDispatchers
import unnamed.LoadingDialog
import unnamed.Logger3
import unnamed.Refreshable
import unnamed.launchCoroutine
import unnamed.lazyNone
import unnamed.observeLifecycleEvent

/**
 * The viewModel cast to T is unchecked, so vm must be T's class or a subclass; activityModel picks
 * the activity provider, whose instance is shared with other fragments of the same activity.
 */
abstract class BaseFragment<T : ViewModel>(
    @LayoutRes layoutResId: Int,
    private val vm: Class<out ViewModel>,
    private val activityModel: Boolean = false
) : Fragment(layoutResId), Refreshable {

    companion object {
        const val MAX_CONTENT_GAP = 8
    }

    /**
     * Unlike the keyboard flag, this starts false, so the first navigation-bar height delivered on
     * observe reaches the hook.
     */
    private var ignoreNavBarChange = false
    /**
     * Starts true, so the first keyboard height, which LiveData delivers as soon as the view is
     * started, is dropped; nothing sets it back to true, so later views of this fragment get every
     * value.
     */
    private var ignoreKeyboardChange = true

    /**
     * Starts disabled, so onBackPressed runs only after a subclass enables it. It is registered
     * with the view lifecycle, so it goes away with the view.
     */
    val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
    private val fragmentProvider by lazyNone { ViewModelProvider(this) }
    /**
     * requireActivity throws if read while detached, so the activity-scoped path only works on an
     * attached fragment.
     */
    private val activityProvider by lazyNone { ViewModelProvider(requireActivity()) }
    /**
     * Resolved on first access and cached, so it needs the fragment attached at that moment.
     */
    val viewModel: T by lazyNone { getViewModel(vm, activityModel) as T }
    /**
     * The request builder is bound to this fragment through Glide.with(this) and uses the common
     * placeholder color.
     */
    val placeholderRequest by lazyNone {
        Glide.with(this).asDrawable().placeholder(R.color.common_placeholder_color)
    }

    private val navBarObserver = Observer<Int> {
        dispatchNavBarChanged(it)
    }
    private val keyboardObserver = Observer<Int> {
        dispatchKeyboardChanged(it)
    }

    // Created on first access once a context is available
    open var loadingDialog: LoadingDialog? = null
        get() {
            // Returns null while detached; after resetLoadingDialog the next read builds a fresh
            // dialog with the current context.
            if (context != null && field == null) {
                field = LoadingDialog(requireContext())
            }
            return field
        }

    val keyboardHeight: Int
        get() = (activity as? BaseActivity)?.imeHeight?.value ?: 0

    val navBarHeight: Int
        get() = (activity as? BaseActivity)?.navBarHeight?.value ?: 0

    var oldVisibility = false
        private set

    private fun updateVisibility() {
        // A resumed fragment hidden with a FragmentTransaction counts as not visible; showing it
        // again flips this back to true.
        val isVisible = isResumed && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !isHidden
        if (oldVisibility != isVisible) {
            onVisibilityChanged(isVisible)
            Logger3.debug("Base") { "${this::class.simpleName} onVisibilityStateChanged $isVisible" }
        }
        oldVisibility = isVisible
    }

    private fun dispatchNavBarChanged(height: Int) {
        if (height < 0) return // -1 不算数


        // The hooks run only while attached, but the flag is cleared either way, so a skipped
        // first value is never replayed.
        if (!ignoreNavBarChange && context != null) {
            onNavBarChanged(height)
        }
        ignoreNavBarChange = false
    }

    private fun dispatchKeyboardChanged(height: Int) {
        if (!ignoreKeyboardChange && context != null) {
            // isShown is derived from the height, so a height of 0 reports the keyboard as hidden.
            onKeyboardChanged(height, height > 0)
        }
        ignoreKeyboardChange = false
    }

    /** Runs [block] in the view's scope each time the view reaches STARTED (cancelled when it stops). */
    fun launchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job =
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
        }

    /**
     * The same class from the same provider returns the same instance; the fragment scope lives
     * until this fragment is destroyed.
     */
    fun getViewModel(vm: Class<out ViewModel>, activityModel: Boolean = false): ViewModel {
        val provider = if (activityModel) activityProvider else fragmentProvider
        return provider.get(vm)
    }

    open fun onKeyboardChanged(keyboardHeight: Int, isShown: Boolean) {
        Logger3.debug("Base") {
            "${this::class.java.simpleName}: onKeyboardChanged height = $keyboardHeight  isShown = $isShown"
        }
    }

    open fun onNavBarChanged(newNavBarHeight: Int) {
        Logger3.debug("Base") {
            "${this::class.java.simpleName}: onNavBarChanged nav-bar height = $newNavBarHeight"
        }
    }

    /**
     * Called only when a subclass has enabled backCallback.
     */
    open fun onBackPressed() {
    }

    open fun onVisibilityChanged(visible: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger3.verbose("Base") { "onCreateView ${this::class.simpleName}" }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Reading loadingDialog goes through its getter, so while attached this builds a dialog if
        // none exists before dismissing it.
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    override fun onDestroyView() {
        val activity = activity
        if (activity is BaseActivity) {
            // Removes the exact observers first, then clears any others owned by the view
            // lifecycle.
            activity.imeHeight.removeObserver(keyboardObserver)
            activity.navBarHeight.removeObserver(navBarObserver)

            // viewLifecycleOwner throws when there is no view, so these removals are wrapped and
            // any failure is ignored.
            kotlin.runCatching {
                activity.imeHeight.removeObservers(viewLifecycleOwner)
                activity.navBarHeight.removeObservers(viewLifecycleOwner)
            }
        }
        // launch's scope ends with the view also when androidx skips the view's ON_DESTROY (a view removed before its state
        // was restored, as ViewPager2 removes restored pages it no longer holds); its collectors would reach a detached fragment.
        if (view != null) viewLifecycleOwner.lifecycleScope.cancel()
        super.onDestroyView()
        Logger3.verbose("Base") { "onDestroyView ${this::class.simpleName}" }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide or show does not change the lifecycle state, so visibility has to be recomputed
        // here too.
        updateVisibility()
    }

    override fun onPause() {
        super.onPause()
        Logger3.verbose("Base") { "onPause ${this::class.simpleName}" }
    }

    override fun onRefresh() {
    }

    override fun onResume() {
        super.onResume()
        Logger3.info("Base") { "onResume ${this::class.simpleName}" }
    }

    override fun onStart() {
        super.onStart()
        Logger3.verbose("Base") { "onStart ${this::class.simpleName}" }
    }

    override fun onStop() {
        super.onStop()
        Logger3.verbose("Base") { "onStop ${this::class.simpleName}" }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        (activity as? BaseActivity)?.let { activity ->
            activity.navBarHeight.removeObserver(navBarObserver)
            // LiveData rejects the same observer under a different owner, so any registration left
            // from an earlier view is removed before observing with the new viewLifecycleOwner.
            activity.imeHeight.removeObserver(keyboardObserver)

            activity.navBarHeight.observe(viewLifecycleOwner, navBarObserver)
            activity.imeHeight.observe(viewLifecycleOwner, keyboardObserver)
        }
        // Registered on the fragment's own lifecycle, not the view's.
        lifecycle.observeLifecycleEvent {
            updateVisibility()
        }
    }

    /**
     * Does nothing while detached, because loadingDialog is then null.
     */
    fun showBlockAlert(content: String = getString(WordingR.string.loading), cancelable: Boolean = false) {
        loadingDialog?.show(content, cancelable)
    }

    fun resetLoadingDialog() {
        loadingDialog?.dismiss()
        // Clearing the field makes the next read create a new dialog.
        loadingDialog = null
    }

    fun launch(
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Runs in the view lifecycle scope, which onDestroyView cancels; calling this without a
        // view throws from viewLifecycleOwner.
        return viewLifecycleOwner.lifecycleScope.launchCoroutine(AppDispatchers.get(), start, block)
    }

    /** Same as [launch]. */
    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

    /** Same as [launch]. */
    fun launchTask(
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job = launch(start, block)
}
