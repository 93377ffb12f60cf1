/*
 * Base bottom sheet dialog fragment configured by flags for fullscreen, a top drag indicator,
 * cancelability, skipping the collapsed state and removing the dim behind the sheet.
 * onCreateDialog picks the style and, when fullscreen, the window flags. onCreateView and
 * onViewCreated adjust the content view. onStart tunes the BottomSheetBehavior once the sheet view
 * exists and ties the bottom padding to the host BaseActivity's nav-bar height LiveData. A loading
 * dialog is created lazily, only while the fragment has a context.
 */
package pdb.app.base.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.LoadingDialog
import unnamed.Logger
import unnamed.Releasable
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.dpToPxWithContext
import unnamed.getScreenHeight
import unnamed.setWindowNavBarColor

abstract class BaseBottomSheetDialogFragment(
  protected val fullscreen: Boolean = false,
  private val indicatorTop: Boolean = false,
  private val cancelable: Boolean = true,
  private val skipCollapsed: Boolean = false,
  private val hideShadow: Boolean = false,
) : BottomSheetDialogFragment(), Releasable {
  private var loadingDialog: LoadingDialog? = null
  protected var behavior: BottomSheetBehavior<*>? = null
  /**
   * Creates the dialog only while attached; when detached with none created it returns null and
   * callers skip the call.
   */
  private val loading: LoadingDialog?
    get() {
      if (context != null && loadingDialog == null) {
        loadingDialog = LoadingDialog(requireContext())
      }
      return loadingDialog
    }

  val TAG by lazy { javaClass.simpleName }

  override fun onDestroy() {
    loading?.release()
    super.onDestroy()
  }

  /**
   * Padding is the nav-bar height plus 24dp; for example, a 48px bar at density 3 gives 48 + 72 =
   * 120px. The initial -1 from BaseActivity gives 24dp minus one pixel.
   */
  open fun setBottomPadding(bottomPadding: Int) {
    view?.let {
      it.updatePadding(bottom = (bottomPadding + 24.dpToPx()))
    }
  }

  fun dismissLoading() {
    if (context == null) return
    loading?.dismiss()
  }

  fun showLoading(content: String = getString(WordingR.string.loading)) {
    loading?.show(content)
  }

  /**
   * Fullscreen peeks at the full screen height, and otherwise at the display height minus 24dp. An
   * override returning null leaves peekHeight unset.
   */
  open fun getPeekHeight(): Int? {
    return when {
      fullscreen -> {
        getScreenHeight()
      }
      else -> {
        resources.displayMetrics.heightPixels - 24.dpToPx()
      }
    }
  }

  override fun isReady() = true

  override fun release() {}

  override fun onCreateDialog(savedInstanceState:
    Bundle?): Dialog {
    val style = if (fullscreen) R.style.AppSheet_Fullscreen else R.style.AppSheet
    // cancelable is passed for both boolean arguments, and the fragment itself is passed as the
    // last argument.
    val dialog =
      BottomSheetDialogWithOutsideCall(requireContext(), style, cancelable, cancelable, this)
    return if (fullscreen) {
      dialog.window?.apply {
        attributes = attributes.apply {
          // The fullscreen flags are OR'd into the existing flags so earlier flags stay set; the
          // cutout mode is applied only on API 30 and above.
          flags =
            flags or
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            layoutInDisplayCutoutMode =
              WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
          }
        }

        this.setWindowNavBarColor()
        // Assigned after setWindowNavBarColor, so transparent is the colour the bar ends up with.
        navigationBarColor = Color.TRANSPARENT
      }
      dialog
    } else {
      dialog
    }
  }

  override fun onCreateView(inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    return super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
      if (fullscreen) {
        // Lets the fullscreen content be padded by the system bars.
        view.fitsSystemWindows = true
      }
    }
  }

  override fun onStart() {
    super.onStart()
    runCatching {
        // Done in onStart because the Material sheet view is looked up through the dialog's window
        // here. If it is missing, the rest of this block is skipped, but the nav-bar observer
        // below is still attached.
        dialog?.window?.let { window ->
          val bottomSheet = window.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)
          if (bottomSheet == null) {
            Logger.warn("BottomSheet", "can't find view for R.id.design_bottom_sheet")
            return@runCatching
          }
          getPeekHeight()?.let { height ->
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = height
          }
          if (skipCollapsed) BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
          // No dimmed shade behind the sheet.
          if (hideShadow) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
          // Add top indicator
          if (indicatorTop) {
            // Builds a 32dp by 4dp bar at 10% alpha, centred 6dp below the top of the sheet.
            val view = View(window.context)
            view.alpha = 0.1f
            view.setBackgroundResource(R.color.gray_01)
            view.clipToCircle()

            val layoutParams =
              FrameLayout.LayoutParams(32.dpToPxWithContext(window.context),
                4.dpToPxWithContext(window.context))
            layoutParams.topMargin = 6.dpToPxWithContext(window.context)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            bottomSheet.addView(view, layoutParams)
          }
        }
      }
      .onFailure {
        Logger.error(TAG, it)
      }
    (activity as? BaseActivity)?.let {
      // onStart runs on every start, so old observers are removed first; otherwise each restart
      // would add another padding observer.
      it.navBarHeight.removeObservers(viewLifecycleOwner)
      it.navBarHeight.observe(viewLifecycleOwner) { height -> setBottomPadding(height!!) }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (fullscreen) {
      // Fullscreen sheets force the content view to the full screen height.
      view.updateLayoutParams<ViewGroup.LayoutParams> { height = getScreenHeight() }
    }

    if (indicatorTop) {
      // Leave room above the content for the top indicator
      setTopPadding(view, 18.dpToPxWithContext(view.context))
    }
  }

  open fun setTopPadding(view: View, topPadding: Int) {
    view.setPadding(view.paddingLeft,
      topPadding,
      view.paddingRight,
      view.paddingBottom)
  }

  /**
   * The behavior is cached in the field after the first successful lookup; when the dialog or
   * sheet view is missing it returns null and caches nothing, and onStart does not fill this
   * cache.
   */
  val bottomSheetBehavior: BottomSheetBehavior<*>?
    get() {
      behavior?.let { return it }
      val layout = dialog?.window?.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)
        ?: return null
      return BottomSheetBehavior.from(layout).also { behavior = it }
    }
}
