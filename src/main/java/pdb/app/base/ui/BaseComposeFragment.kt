/*
 * A base fragment whose view is a ComposeView showing the composable from createContent, with
 * shared helpers for view models, view-scoped coroutines, back presses and a progress dialog. Once
 * the view exists, onViewCreated registers a back callback and, when the host is a BaseActivity,
 * observers of its navBarHeight and imeHeight; onDestroyView removes those observers. Lifecycle
 * and hidden-state changes go through updateVisibility, which keeps the last result in visible and
 * calls onVisibilityChanged only when that result flips. Subclasses override the open hooks, and
 * the lifecycle overrides must call super.
 */
package pdb.app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import pdb.app.base.R.color
import kotlinx.coroutines.Dispatchers
import unnamed.Logger3
import unnamed.ProgressDialog
import unnamed.Refreshable
import unnamed.launchCoroutine
import unnamed.lazyNone
import unnamed.observeLifecycleEventOn
import kotlinx.coroutines.CoroutineStart

abstract class BaseComposeFragment : Fragment(), Refreshable {

    /**
     * Each provider is built on first use; the activity one calls requireActivity, so it fails
     * before the fragment is attached.
     */
    val fragmentViewModelProvider by lazyNone { ViewModelProvider(this) }
    val activityViewModelProvider by lazyNone { ViewModelProvider(requireActivity()) }

    /**
     * A Glide request builder that shows the common placeholder colour until its image loads.
     */
    val placeholderRequest by lazyNone {
        Glide.with(this)
            .asDrawable()
            .placeholder(color.common_placeholder_color)
    }

    //region Visibility
    private var visible = false
    //endregion

    //region keyboard & nav-bar
    private var navBarFirstEvent = false
    /**
     * Starts true, so the first keyboard height this fragment instance receives is dropped; it is
     * never reset, so later views of the same instance get every value.
     */
    private var keyboardFirstEvent = true
    //endregion

    fun getViewModel(vm: Class<out ViewModel?>, activityModel: Boolean = false): ViewModel =
        if (activityModel) {
            // Scoped to the activity, so fragments asking for the same class share one instance.
            activityViewModelProvider.get(vm)
        } else {
            fragmentViewModelProvider.get(vm)
        }

    /**
     * Runs on the view's lifecycleScope, so jobs are cancelled when the view is destroyed, and
     * calling this with no view throws.
     */
    fun launch(start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit) =
        viewLifecycleOwner.lifecycleScope.launchCoroutine(Dispatchers.Main, start, block)

    /** The page's content; pages give either this or [createContent]. */
    open val content: @Composable () -> Unit get() = {}

    /**
     * Defaults to content, which is itself an empty composable unless overridden.
     */
    open fun createContent(): (@Composable () -> Unit) = content

    /** [launch] under the name some pages use: a job of the view's scope. */
    fun launchInView(block: suspend CoroutineScope.() -> Unit) = launch(block = block)

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger3.info("Base") { "onCreateView ${this::class.simpleName}" }
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle owner is destroyed, not when the
            // fragment is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent(createContent())
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner, backPressedCallback)

        (activity as? BaseActivity)?.apply {
            // The observers are held in fields so that onDestroyView can remove these same
            // instances.
            navBarHeight.observe(viewLifecycleOwner, navBarObserver)
            imeHeight.observe(viewLifecycleOwner, keyboardObserver)
        }

        lifecycle.observeLifecycleEventOn {
            notifyVisibilityChange()
        }
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        notifyVisibilityChange()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        Logger3.info("Base") { "onResume ${this::class.simpleName}" }
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        Logger3.info("Base") { "onPause ${this::class.simpleName}" }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        Logger3.info("Base") { "onStart ${this::class.simpleName}" }
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        Logger3.info("Base") { "onStop ${this::class.simpleName}" }
    }

    @CallSuper
    override fun onDestroyView() {
        (activity as? BaseActivity)?.apply {
            imeHeight.removeObserver(keyboardObserver)
            navBarHeight.removeObserver(navBarObserver)
            // Keeps an exception from these calls from stopping super.onDestroyView.
            runCatching {
                imeHeight.removeObservers(viewLifecycleOwner)
                navBarHeight.removeObservers(viewLifecycleOwner)
            }
        }
        super.onDestroyView()
        Logger3.info("Base") { "onDestroyView ${this::class.simpleName}" }
    }

    @CallSuper
    override fun onDestroy() {
        // getProgressDialog creates a dialog if none exists and a context is present; it returns
        // null only when detached before any dialog was made.
        getProgressDialog()?.dismiss()
        super.onDestroy()
    }

    private fun notifyVisibilityChange() = updateVisibility()

    fun updateVisibility() {
        // Example: a resumed fragment hidden with hide() gives true && true && false, so false,
        // and onVisibilityChanged(false) fires once.
        val isVisible = isResumed && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !isHidden
        if (visible != isVisible) {
            onVisibilityChanged(isVisible)
            Logger3.debug("Base") { "${this::class.simpleName} onVisibilityStateChanged $isVisible" }
        }
        visible = isVisible
    }

    open fun onVisibilityChanged(isVisible: Boolean) {}

    override fun onRefresh() {
    }

    open fun onBackPressed() {
        // Disabling first makes the dispatcher skip this callback and pass the press to the next
        // one or the activity's default; without it the call would come straight back here. The
        // callback is enabled again afterwards.
        backPressedCallback.isEnabled = false
        requireActivity().onBackPressedDispatcher.onBackPressed()
        backPressedCallback.isEnabled = true
    }

    open fun onKeyboardChanged(keyboardHeight: Int, isShown: Boolean) {
        Logger3.debug("Base") { "${javaClass.simpleName}: onKeyboardChanged height = $keyboardHeight  isShown = $isShown" }
    }

    open fun onNavBarChanged(newNavBarHeight: Int) {
        Logger3.debug("Base") { "${javaClass.simpleName}: onNavBarChanged nav-bar height = $newNavBarHeight" }
    }

    private val navBarObserver = Observer<Int> { handleNavBarEvent(it) }
    private val keyboardObserver = Observer<Int> { handleKeyboardEvent(it) }

    //region OnBackPressedCallback
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
    //endregion

    //region Progress Dialog
    private var progressDialog: ProgressDialog? = null
    private fun getProgressDialog(): ProgressDialog? {
        if (context != null && progressDialog == null) {
            progressDialog = ProgressDialog(requireContext())
        }
        return progressDialog
    }
    //endregion

    private fun handleKeyboardEvent(keyboardHeight: Int) {
        // LiveData hands an observer its current value as soon as it is registered; this drop
        // applies only once per instance.
        if (keyboardFirstEvent) {
            keyboardFirstEvent = false
            return
        }
        if (context != null) {
            onKeyboardChanged(keyboardHeight, keyboardHeight > 0)
        }
    }

    private fun handleNavBarEvent(navBarHeight: Int) {
        // Negative heights are ignored; since navBarFirstEvent starts false, the first
        // non-negative value is delivered.
        if (navBarHeight < 0) {
            return
        }
        if (navBarFirstEvent) {
            navBarFirstEvent = false
            return
        }
        // A value arriving after the fragment is detached is not passed on.
        if (context != null) {
            onNavBarChanged(navBarHeight)
        }
    }

    companion object
}
