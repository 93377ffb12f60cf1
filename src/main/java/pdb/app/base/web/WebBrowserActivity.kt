/*
 * Shows a URL inside the app in a bridge web view, once an access token has been put into the
 * page's cookies, and shapes its top bar, bottom navigation bar and web view layout from intent
 * flags and from a UI config the page sends back. The companion open() cleans up the URL, saves
 * the night-mode choice in a shared static that init reads, and starts the activity. Page
 * callbacks then update progress, title, navigation buttons and image saving, while keyboard
 * changes go back to the page as "imeChanged" calls. A file chooser call is held until
 * onActivityResult hands back the chosen URIs.
 */
package pdb.app.base.web

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebChromeClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.smallbuer.jsbridge.core.BridgeWebView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.databinding.ActivityWebBrowserBinding
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseActivity
import app.base.ui.popup.MenuPopup
import pdb.app.base.wigets.AppTopBar
import pdb.app.base.wigets.StateLayout
import pdb.app.wording.R as WordingR
import unnamed.AlbumSaver
import unnamed.AppLogger
import unnamed.EventBusPoster
import com.smallbuer.jsbridge.core.FileChooserCall
import unnamed.FileChooserHost
import unnamed.PreviewImage
import unnamed.PullDimens
import unnamed.StoragePermissionDialog
import unnamed.WebAccessToken
import unnamed.WebPageEvent
import unnamed.addDpOffset
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.loadWebPage
import unnamed.openUrl
import unnamed.reloadWebView
import unnamed.setActivityNavBarColor
import unnamed.setDimmedEnabled

/**
 * Acts as its own click listener for the three bottom navigation buttons, and as the
 * FileChooserHost that receives the pending file chooser call.
 */
class WebBrowserActivity : BaseActivity(), View.OnClickListener,
    FileChooserHost {

    /**
     * Set in onCreate. Every later use goes through a null-safe call, so callbacks that run before
     * or after it is set do nothing.
     */
    private var binding: ActivityWebBrowserBinding? = null
    /**
     * Set only when the intent carries "Url"; onDestroy reads it.
     */
    private var url: String? = null
    /**
     * Turns on the scroll fade of the top bar. It starts true when the intent disables the title
     * bar, and each page UI config sets it again.
     */
    private var titleBarHidden: Boolean = false
    /**
     * Set by the page's image-save callback and cleared when savePreviewImage's coroutine
     * completes.
     */
    private var previewImage: PreviewImage? = null
    /**
     * Held from setFileChooserCall until the next activity result, and also dropped in onDestroy.
     */
    private var fileChooserCall: FileChooserCall? = null

    /**
     * The companion's nightMode is a shared static, so it holds whatever the latest open() call
     * stored; null keeps the default night mode.
     */
    init {
        nightMode?.let {
            if (it) {
                this.delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                this.delegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }

    override fun setFileChooserCall(call: FileChooserCall) {
        fileChooserCall = call
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Runs whatever the request code is. parseResult gives null for a failed or empty result,
        // and then the single data URI is used. If both are missing, the callback gets null, which
        // tells the page nothing was chosen.
        fileChooserCall?.callback?.also { callback ->
            val uris = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                ?: intent?.data?.let { arrayOf(it) }
            callback.onReceiveValue(uris)
        }
        // Cleared after each result, so a later activity result cannot call the same callback a
        // second time.
        fileChooserCall = null
    }

    override fun onKeyboardChanged(imeHeight: Int, isShown: Boolean) {
        super.onKeyboardChanged(imeHeight, isShown)

        val binding = binding ?: return
        // The JSON is built by string interpolation, e.g. {"imeHeight":300, "isShown":true,
        // "windowHeight":2000}, with windowHeight taken from the root's measured height.
        binding.webView?.callHandler(
            "imeChanged",
            "{\"imeHeight\":$imeHeight, \"isShown\":$isShown, \"windowHeight\":${binding.root.measuredHeight}}"
        ) { response ->
            logJsCall(response)
        }
    }

    override fun onNavBarChanged(navBarHeight: Int) {
        super.onNavBarChanged(navBarHeight)
        binding?.bottomBar?.also { bar ->
            val adaptedHeight = addDpOffset(navBarHeight)
            // Only the bottom padding is replaced; left, top and right padding stay as they are.
            bar.setPadding(
                bar.paddingLeft, bar.paddingTop,
                bar.paddingRight, adaptedHeight,
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivNavBack -> {
                binding?.webView?.goBack()
            }

            R.id.ivNavForward -> {
                binding?.webView?.goForward()
            }

            R.id.ivNavRefresh -> {
                binding?.webView?.also { it.reloadWebView() }
                // Cancelling the last spin first means quick repeated taps restart the rotation
                // from 0° instead of running two animators on the same view.
                rotateAnimator?.cancel()
                ObjectAnimator.ofFloat(v, View.ROTATION, 0f, 360f).apply {
                    duration = 500L
                    interpolator = AccelerateDecelerateInterpolator()
                    start()
                    rotateAnimator = this
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_browser)
        // Binds to the view tree that setContentView just inflated, so the binding and the
        // findViewById lookups below refer to the same views.
        binding = ActivityWebBrowserBinding.bind(findViewById(R.id.webRoot))
        setActivityNavBarColor(getColorCompat(R.color.content_bg))

        val topBarBackBtn = findViewById<AppTopBar>(R.id.appTopBar)
        topBarBackBtn.prependIconButton(
            R.id.openWithNewBrowser,
            R.drawable.ic_open_in_new,
            getColorCompat(R.color.gray_01)
        )
        // Only the share button is kept, because it is the one hidden later. The open-in-new
        // button is reached through its id in onTopBarClick.
        val shareBtn = topBarBackBtn.prependIconButton(
            R.id.appTopBarShare,
            R.drawable.ic_share_to,
            getColorCompat(R.color.gray_01)
        )
        val centerTv = topBarBackBtn.setTitle("")
        centerTv.maxLines = 1
        // Leaves room for two toolbar icons. For example, a 1080 px screen with a 144 px icon size
        // gives a 792 px title, ellipsized at the end.
        centerTv.maxWidth = resources.displayMetrics.widthPixels
            .minus(resources.getDimensionPixelSize(R.dimen.toolbar_icon_size) * 2)
        centerTv.ellipsize = TextUtils.TruncateAt.END

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val webView = findViewById<BridgeWebView>(R.id.webView)
        val stateLayout = findViewById<StateLayout>(R.id.stateLayout)
        stateLayout.addStateViews(webView)

        binding!!.apply {
            ivNavBack.setOnClickListener(this@WebBrowserActivity)
            ivNavForward.setOnClickListener(this@WebBrowserActivity)
            ivNavRefresh.setOnClickListener(this@WebBrowserActivity)
            // Back and forward start dimmed until refreshNavButtons reports web history.
            ivNavBack.setDimmedEnabled(false)
            ivNavForward.setDimmedEnabled(false)
        }

        val pageUrl = intent.getStringExtra("Url")
        // With no "Url" extra, onCreate stops here, so no page loads and the top bar click
        // listener below is never set.
        if (pageUrl == null) {
            return
        } else {
            url = pageUrl
        }
        val enableTitleBar = intent.getBooleanExtra("enableTitleBar", true)
        val enableNavBar = intent.getBooleanExtra("enableNavBar", true)

        if (!enableNavBar) {
            binding?.bottomBar?.setVisibility(View.GONE)
        }
        if (!enableTitleBar) {

            centerTv.setVisibility(View.GONE)
            shareBtn.setVisibility(View.GONE)

            topBarBackBtn.background = null

            // Without the BELOW rule, the web view fills from the top and sits under the now
            // transparent top bar.
            val layoutParams = webView.layoutParams as RelativeLayout.LayoutParams
            // Restore original constraints to stretch.
            layoutParams.removeRule(RelativeLayout.BELOW)
            webView.layoutParams = layoutParams

            topBarBackBtn.setDividerVisible(false)

            // Enable the scroll fade of the top bar
            titleBarHidden = true
        }

        // Scroll Fade of Title Bar
        val minScrollHeight = dpToPxFloat(44)
        // alpha = 1 − min(scrollY / minScrollHeight × 1.5, 1). If minScrollHeight is 132 px,
        // scrollY 44 gives 0.5 and scrollY 88 gives 0, so the bar is fully clear after two thirds
        // of the threshold. The measuredHeight check skips scroll events before the bar is laid
        // out.
        webView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (titleBarHidden && topBarBackBtn.measuredHeight > 0) {
                topBarBackBtn.alpha =
                    1 - minOf(scrollY.toFloat() / minScrollHeight * 1.5f, 1f)
            }
        }

        lifecycleScope.launch { // Called on Main
            AppLogger.info { "injectAccessTokenToCookie $pageUrl" }
            // The page only loads inside this callback, after the token has been written to the
            // web view's cookies for pageUrl.
            WebAccessToken.injectAccessTokenToCookie(webView, pageUrl) {
                val token = WebAccessToken.getAccessToken()!!
                loadWebPage(
                    lifecycle, webView, stateLayout, pageUrl, token,
                    {
                        refreshNavButtons(webView)
                    },
                    {
                        progressBar.progress = it
                        // The bar stays visible while progress is under 100 and hides when it
                        // reaches 100.
                        progressBar.visibility = if (it < 100) View.VISIBLE else View.GONE
                    },
                    { title ->
                        centerTv.text = title
                    }, { config ->
                        AppLogger.debug { "uiConfigCallback $config" }

                        // Each field of the page config sets a view both ways, so a later config
                        // can show what an earlier one hid. Header background and title are the
                        // exception: they are only ever removed here.
                        shareBtn.visibility =
                            if (config.disableShare) View.GONE
                            else View.VISIBLE

                        binding?.bottomBar?.visibility =
                            if (config.disableFooter) View.GONE
                            else View.VISIBLE

                        if (config.disableHeader || config.immersionBar) {
                            // Not draw title background
                            topBarBackBtn.background = null

                            topBarBackBtn.setDividerVisible(false)
                        }
                        if (config.disableTitle) {
                            topBarBackBtn.setTitle("").visibility = View.GONE
                        }
                        binding?.webView?.also { views ->
                            val layoutParams = views.layoutParams as RelativeLayout.LayoutParams
                            if (config.immersionBar) {
                                // Draw from the top
                                layoutParams.topMargin = PullDimens.getStatusBarHeight()
                                layoutParams.removeRule(RelativeLayout.BELOW)
                            } else {
                                // Restore below to the top-bar
                                layoutParams.topMargin = 0
                                layoutParams.addRule(RelativeLayout.BELOW, topBarBackBtn.id)
                            }
                            // Fading stays on whenever the intent disabled the title bar, even if
                            // the page config does not ask for immersion.
                            titleBarHidden = config.immersionBar || !enableTitleBar
                            views.layoutParams = layoutParams

                        }
                    }, { preview ->
                        previewImage = preview
                        // On legacy storage without both permissions the save is left to the
                        // storagePermissionLauncher result rather than run here.
                        if (StoragePermissionDialog.isLegacyStorage()) {
                            if (!StoragePermissionDialog.checkPermission(this@WebBrowserActivity, storagePermissionLauncher)) {
                                storagePermissionLauncher.launch(
                                    arrayOf(
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"
                                    )
                                )
                            } else {
                                savePreviewImage()
                            }
                        } else {
                            savePreviewImage()
                        }
                    }
                ) {
                    refreshNavButtons(webView)
                }
                // A retry from the error state reloads the web view's current page.
                stateLayout.onErrorRetryClick = {
                    webView.reload()
                }
            }
        }

        // All top bar buttons, including ones added above, go through onTopBarClick by view id.
        topBarBackBtn.clickListener = View.OnClickListener { v ->
            onTopBarClick(pageUrl, webView, v)
        }
    }

    private fun logJsCall(msg: String) {
        AppLogger.debug { "JS callHandler $msg" }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts. An empty map,
     * which a cancelled request can give, or any denied permission skips the save. The request is
     * marked as made either way.
     */
    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permMap ->
            if (permMap.isNotEmpty() && permMap.values.all { it }) {
                savePreviewImage()
            }
            StoragePermissionDialog.markPermissionRequested()
        }
    /**
     * Holds the refresh button's last spin so the next tap can cancel it.
     */
    private var rotateAnimator: Animator? = null

    companion object {
        private var nightMode: Boolean? = null

        fun open(
            context: Context, url: String,
            enableTitleBar: Boolean = true,
            enableNavBar: Boolean = true,
            nightMode: Boolean? = null,
        ) {
            if (url.isEmpty()) {
                return
            }
            val realUrl =
                if (url.startsWith("http")) url
                else "https://$url"

            // Stored before startActivity so the new instance's init can read it.
            WebBrowserActivity.nightMode = nightMode

            context.startActivity(Intent(context, WebBrowserActivity::class.java).apply {
                putExtra("Url", realUrl)
                putExtra("enableTitleBar", enableTitleBar)
                putExtra("enableNavBar", enableNavBar)
                // A context that is not an Activity cannot start one without
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }
    }

    private fun onTopBarClick(pageUrl: String, webView: BridgeWebView, view: View) {
        when (view.id) {
            R.id.nav_back -> {
                finish()
            }
            R.id.appTopBarShare -> {
                // Prefers the page currently shown, which may differ from the opening URL after
                // navigation.
                val url = binding?.webView?.url ?: pageUrl
                // Pages under the four listed chemistry paths use the app's own share sheet with
                // scene "chemistry". If Router.shareToV2 returns null, nothing is shown.
                if (url.contains("https://styx.quizhub.example/chemistry") ||
                    url.contains("https://styx.quizforum.example/chemistry") ||
                    url.contains("https://www.quizhub.example/chemistry") ||
                    url.contains("https://www.quizforum.example/chemistry")
                ) {
                    val shareV2dialog = Router.shareToV2()
                    if (shareV2dialog != null) {
                        shareV2dialog.arguments = Bundle().apply {
                            putString("shareContent", "")
                            putString("shareUrl", url)
                            putString("scene", "chemistry")
                        }
                        shareV2dialog.show(supportFragmentManager, "ShareToSheet")
                    }
                } else {
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, url)
                        type = "text/plain"
                    }
                    // Other pages go to the system chooser as plain text. A failure to start the
                    // chooser is logged, not thrown.
                    val shareIntent = Intent.createChooser(sendIntent, null)
                    try {
                        startActivity(shareIntent)
                    } catch (e: Throwable) {
                        AppLogger.warn("WebShare", e)
                    }
                }
            }
            R.id.appTopBarMore -> {
                // The single menu item uses the id R.id.appBarShare but is labelled as opening in
                // a browser; onPopupItemClick handles it the same way as openWithNewBrowser.
                MenuPopup(this).showMenuItems(
                    arrayOf(
                        MenuPopup.MenuItem(
                            id = R.id.appBarShare,
                            text = getString(WordingR.string.web_open_by_browser),
                            color = getColorCompat(
                                R.color.gray_01
                            ),
                        )
                    ),
                    gravity = Gravity.END,
                ) { popupView ->
                    onPopupItemClick(webView, popupView)
                }.showAnchored(
                    anchorView = view,
                    offsetX = dpToPx(-12, this),
                ) {}
            }
            R.id.openWithNewBrowser -> {
                // A web view with no URL yet leaves the click with no effect.
                val url = webView.url ?: return
                openUrl(
                    this, url, true
                )
            }
        }
    }

    private fun onPopupItemClick(webView: BridgeWebView, view: View) {
        when (view.id) {
            R.id.appBarShare -> {
                val url = webView.url ?: return
                openUrl(
                    this, url, true
                )
            }
        }
    }

    /**
     * Called after page loads and from the loader's final callback, so the dimmed state follows
     * the web view's history.
     */
    private fun refreshNavButtons(webView: BridgeWebView) {
        binding?.ivNavForward?.setDimmedEnabled(webView.canGoForward())
        binding?.ivNavBack?.setDimmedEnabled(webView.canGoBack())
    }

    /**
     * The system back key moves back through web history first and only closes the activity when
     * there is none.
     */
    override fun onBackPressed() {
        binding?.webView?.also { webView ->
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        fileChooserCall = null
        // Leaving a page whose opening URL ends with "com/personality" posts a WebPageEvent,
        // whatever page was showing at the end.
        url?.also { pageUrl ->
            if (pageUrl.endsWith("com/personality")) {
                EventBusPoster.post(WebPageEvent("personality_h5"))
            }
        }
    }

    private fun savePreviewImage() {

        // Only runs while a page callback has stored a preview; a second call after completion
        // finds null and returns.
        val preview = previewImage ?: return

        lifecycleScope.launch {
            // Glide's blocking get() runs on IO and skips both memory and disk caches, so each
            // save downloads the image again. Any exception becomes a null bitmap.
            val bitmap: Bitmap? = withContext(Dispatchers.IO) {
                try {
                    Glide.with(this@WebBrowserActivity)
                        .asBitmap()
                        .load(preview.url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .submit()
                        .get()
                } catch (e: Exception) {
                    AppLogger.error(throwable = e)
                    null
                }
            }
            if (bitmap == null) {
                AppLogger.errorMsg(msg = "No cache for preview image")
                AppToast.showErrorMessage(getString(WordingR.string.image_save_to_album_error))
                // Returning here completes the coroutine normally, so the completion handler
                // clears the preview without a second error toast.
                return@launch
            }
            withContext(Dispatchers.IO) {
                // The name is "PDB_", the current time down to milliseconds in the given pattern,
                // then the preview's extension, saved under the album name "PDB".
                val fileName =
                    "PDB_${SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS", Locale.ENGLISH).format(Date())}.${preview.extension}"
                AlbumSaver.saveImage(
                    bitmap,
                    this@WebBrowserActivity, fileName, "PDB"
                )
            }
            AppToast.showSuccessMessage(getString(WordingR.string.image_save_to_album_success))
        }.invokeOnCompletion { cause ->
            // Release
            previewImage = null
            // Cancellation, for example when the lifecycle scope ends, is silent. Any other
            // failure, such as one thrown by AlbumSaver, is logged and shown as the save error
            // toast.
            if (cause != null && cause !is CancellationException) {
                AppLogger.error(throwable = cause)
                AppToast.showErrorMessage(getString(WordingR.string.image_save_to_album_error))
            }
        }
    }

}
