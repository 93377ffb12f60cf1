/*
 * Base activity whose constructor flags decide whether the window goes immersive with a status-bar
 * tint that follows night mode, and whether the activity builds its own fragment container,
 * optionally with an ad strip below it. In onCreate an InsetsObserver on the decor view pushes
 * nav-bar and keyboard heights into LiveData and then calls the overridable hooks. Audio
 * permission handling is split: requestPermissionOnce only records a callback and whether a
 * request was made, and permissionLauncher's result runs and clears that callback. One loading
 * dialog is created lazily and released on destroy.
 */
package pdb.app.base.ui

import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import pdb.app.base.R
import pdb.app.base.inset.InsetsObserver
import pdb.app.wording.R as WordingR
import unnamed.AudioPermissionAlert
import unnamed.InitialPadding
import unnamed.LoadingDialog
import unnamed.Logger
import unnamed.NavBarState
import unnamed.PullDimens
import unnamed.WindowStateHelper
import unnamed.WindowStateListener

abstract class BaseActivity(
  private val fragmentContainer: Boolean = false,
  private val immersion: Boolean = true,
  private val inverseDarkStatusBar: Boolean = false,
  private val forceLightStatusBar: Boolean? = null,
  private val showNavBannerAd: Boolean = false,
) : AppCompatActivity(), WindowStateListener {

  private val helper = WindowStateHelper()
  /**
   * Holds one callback at a time, so a second requestPermissionOnce before the result arrives
   * replaces the first callback.
   */
  private var pendingPermissionCallback: ((Boolean) -> Unit)? = null
  /**
   * Set on the first request and never reset, so it lasts for the whole life of this activity
   * instance.
   */
  private var permissionRequested = false
  val fragmentContainerId = R.id.fragment_container

  /** The container the screen's fragment goes into (null without one). */
  fun contentContainer(): android.widget.FrameLayout? = findViewById(fragmentContainerId)
  /**
   * Registered as a property initializer, which is during construction and so before the activity
   * starts, as registerForActivityResult requires; the callback is cleared after use so a later
   * result cannot reach it again.
   */
  val permissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
      pendingPermissionCallback?.invoke(granted)
      pendingPermissionCallback = null
    }
  /**
   * Passed to the alert by showPermissionAlert; a denied result calls showPermissionAlert again.
   */
  val settingsLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
      if (!granted) {
        showPermissionAlert()
      }
      AudioPermissionAlert.dismiss()
    }
  /**
   * -1 means no height has been reported yet; the observer callbacks in onCreate overwrite it with
   * real pixel heights.
   */
  val imeHeight = MutableLiveData(-1)
  val navBarHeight = MutableLiveData(-1)
  var insetsObserver: InsetsObserver? = null
    private set
  var ready = true
  private var loadingDialog: LoadingDialog? = null
  var adContainer: FrameLayout? = null
    private set

  /**
   * Checks the FLAG_FULLSCREEN bit of the window attributes; the keyboard callback passes the
   * negation of this to height().
   */
  private fun isFullscreenWindow(): Boolean =
    (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0

  open fun onKeyboardChanged(keyboardHeight: Int, isShown: Boolean) {
    Logger.debug("BaseActivity") {
      "${javaClass.simpleName}: onKeyboardChanged height = $keyboardHeight  isShown = $isShown"
    }
  }

  open fun onNavBarChanged(newNavBarHeight: Int) {
    Logger.debug("BaseActivity") {
      "${javaClass.simpleName}: onNavBarChanged nav-bar height = $newNavBarHeight"
    }
  }

  // Returns whether a permission request was already made before this call.
  fun requestPermissionOnce(callback: ((Boolean) -> Unit)? =
    null): Boolean {
    // This does not launch anything; the caller launches permissionLauncher itself, and its result
    // invokes the stored callback. The first call returns false and every later call returns true.
    pendingPermissionCallback = callback
    val tried = permissionRequested
    permissionRequested = true
    return tried
  }

  fun showPermissionAlert() {
    AudioPermissionAlert.showPermissionAlert(this, null, settingsLauncher)
  }

  fun showLoading(content: String = getString(WordingR.string.loading)) {
    // Later calls reuse the same dialog and only change its text.
    if (loadingDialog == null) {
      loadingDialog = LoadingDialog(this)
    }
    loadingDialog?.show(content)
  }

  fun dismissLoading() {
    // Released and nulled so the next showLoading builds a new dialog.
    loadingDialog?.release()
    loadingDialog = null
  }

  override fun onWindowStateChanged(visible: Boolean) {
    helper.dispatch(visible)
  }

  override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
    super.onConfigurationChanged(newConfig)
    // Without immersion the status bar is never touched. With a forced tint nothing is redone
    // here; otherwise day mode passes inverseDarkStatusBar and night mode passes its negation,
    // while an undefined night mode matches neither branch and leaves the bar as it is.
    if (!immersion) return
    if (forceLightStatusBar == null) {
      when (newConfig.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
        android.content.res.Configuration.UI_MODE_NIGHT_NO -> PullDimens.setStatusBarLight(
          this,
          inverseDarkStatusBar
        )
        android.content.res.Configuration.UI_MODE_NIGHT_YES -> PullDimens.setStatusBarLight(
          this,
          !inverseDarkStatusBar
        )
      }
    }
  }

  override fun onCreate(savedInstanceState: android.os.Bundle?) {
    super.onCreate(savedInstanceState)
    if (immersion) {
      PullDimens.enableImmersive(this)
      if (forceLightStatusBar != null) {
        PullDimens.setStatusBarLight(this, forceLightStatusBar)
      } else {
        when (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
          android.content.res.Configuration.UI_MODE_NIGHT_NO -> PullDimens.setStatusBarLight(
            this,
            inverseDarkStatusBar
          )
          android.content.res.Configuration.UI_MODE_NIGHT_YES -> PullDimens.setStatusBarLight(
            this,
            !inverseDarkStatusBar
          )
        }
      }
    }
    // Without this flag no content view is set here, so the subclass must set its own.
    if (fragmentContainer) {
      // The fragment container has height WRAP_CONTENT with weight 1, so it takes whatever height
      // is left after the ad container is measured at its content height.
      if (showNavBannerAd) {
        val root = android.widget.LinearLayout(this)
        root.orientation = android.widget.LinearLayout.VERTICAL
        val fragmentContainer = android.widget.FrameLayout(this)
        fragmentContainer.id = fragmentContainerId
        root.addView(
          fragmentContainer,
          android.widget.LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
          ).apply { weight = 1f },
        )
        adContainer = android.widget.FrameLayout(this).apply {
          id = R.id.adContainer
          setBackgroundResource(R.color.content_bg)
        }
        root.addView(
          adContainer,
          android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
          ),
        )
        setContentView(
          root,
          android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
          ),
        )
      } else {
        val frameLayout = android.widget.FrameLayout(this)
        frameLayout.id = fragmentContainerId
        setContentView(
          frameLayout,
          android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
          ),
        )
      }
    }
    // Nav-bar heights above 0 mark NavBarState visible before the LiveData and hook are updated;
    // the keyboard height is measured with the negation of isFullscreenWindow, and a height above
    // 0 counts as shown.
    insetsObserver = InsetsObserver(
      window.decorView,
      { newNavBarHeight ->
        NavBarState.setVisible(newNavBarHeight > 0)
        this.navBarHeight.value = newNavBarHeight
        onNavBarChanged(newNavBarHeight)
      },
      {
        val h = it.height(!this.isFullscreenWindow())
        this.imeHeight.value = h
        onKeyboardChanged(h, h > 0)
      },
      { insets ->
        this.applyWindowInsets(window.decorView, insets, InitialPadding())
      },
      null,
    )
  }

  /**
   * The default just hands the insets to the view's own handling; each call receives a new
   * InitialPadding.
   */
  open fun applyWindowInsets(
    view: View,
    windowInsets: WindowInsets,
    initialPadding: InitialPadding,
  ) {
    view.onApplyWindowInsets(windowInsets)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the dialog so it does not outlive the activity, and drops the observer reference.
    dismissLoading()
    insetsObserver = null
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // When focus returns while the nav bar is visible, the last known keyboard height (0 if unset)
    // is sent again to the observer.
    if (hasFocus && NavBarState.isVisible()) {
      insetsObserver?.updateImeBottom(imeHeight.value ?: 0)
    }
  }

  override fun onStart() {
    // An exception from super.onStart is logged with the class name instead of crashing the
    // activity.
    runCatching { super.onStart() }.onFailure {
      Logger.log { "${javaClass.name} -> onStart" }
      Logger.error("BaseActivity", it)
    }
  }
}
