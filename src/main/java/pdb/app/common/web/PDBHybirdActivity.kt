/*
 * Hosts a single web page in a bridge-enabled WebView and connects it to native features. The
 * companion launchers put the target URL in the "deeplinkUrl" extra, and onCreate reads it back,
 * adds a share button for chemistry pages, and loads the page only from the callback of the
 * access-token cookie injection. The page can ask to save a preview image, which goes through an
 * optional storage-permission request before download and saving. File-chooser results and
 * keyboard changes are passed back to the page through the stored chooser callback and the
 * "imeChanged" JS handler.
 */
package pdb.app.common.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.smallbuer.jsbridge.core.BridgeWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.base.wigets.AppTopBar
import pdb.app.base.wigets.StateLayout
import pdb.app.common.R
import pdb.app.common.databinding.ActivityPdbHybirdBinding
import unnamed.AppLogger
import unnamed.AppPreferences
import com.smallbuer.jsbridge.core.FileChooserCall
import unnamed.FileChooserHost
import unnamed.ImageSaver
import unnamed.RemoteConfigManager
import unnamed.PreviewImage
import unnamed.StoragePermissionDialog
import unnamed.applySystemBarStyle
import unnamed.getColorCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.WebAccessToken
import unnamed.loadWebPage

class PDBHybirdActivity : BaseActivity(), FileChooserHost {

    private val screenHeight by lazy { RemoteConfigManager.getHybridImeRatio() }
    /**
     * Set once in onCreate; onKeyboardChanged returns early while it is still null.
     */
    private var binding: ActivityPdbHybirdBinding? = null

    companion object {
        fun launch(
            context: Context,
            deeplinkUrl: String
        ) {
            context.startActivity(
                Intent(context, PDBHybirdActivity::class.java)
                    .putExtra("deeplinkUrl", deeplinkUrl)
            )
        }

        fun launchBubble(
            context: Context,
            mbti: String = ""
        ) {
            // A mock URL saved in preferences takes precedence, and then neither the host choice
            // nor mbti is used; for example, with mbti "INTJ" and no mock, the production URL
            // becomes ".../bubble?mbti=INTJ".
            val bubbleUrl = AppPreferences.getMockBubbleEntranceUrl() ?: buildString {
                append(
                    if (AppPreferences.isApiStaging()) {
                        "https://web.site-two.example/bubble"
                    } else {
                        "https://web.site-one.example/bubble"
                    }
                )
                if (mbti.isNotEmpty()) {
                    append("?mbti=$mbti")
                }
            }
            context.startActivity(
                Intent(context, PDBHybirdActivity::class.java)
                    .putExtra("deeplinkUrl", bubbleUrl)
            )
        }

        fun launchPlane(context: Context) {
            // Reads the same mock preference as launchBubble, so when it is set, bubble, plane and
            // subscription all open the same URL.
            val planeUrl = AppPreferences.getMockBubbleEntranceUrl() ?: if (AppPreferences.isApiStaging()) {
                "https://web.site-two.example/plane"
            } else {
                "https://web.site-one.example/plane"
            }
            context.startActivity(
                Intent(context, PDBHybirdActivity::class.java)
                    .putExtra("deeplinkUrl", planeUrl)
            )
        }

        fun launchSubscription(context: Context) {
            val subscribeUrl = AppPreferences.getMockBubbleEntranceUrl() ?: if (AppPreferences.isApiStaging()) {
                "https://web.site-two.example/subscription"
            } else {
                "https://web.site-one.example/subscription"
            }
            context.startActivity(
                Intent(context, PDBHybirdActivity::class.java)
                    .putExtra("deeplinkUrl", subscribeUrl)
            )
        }
    }

    /**
     * The page's pending file-chooser request; it is set through setFileChooserCall, and the
     * result is delivered at most once before this is cleared.
     */
    private var fileChooserCall: FileChooserCall? = null

    /**
     * Registered in a property initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionsResult(it)
        }

    /**
     * Holds the image requested by the page between the save request and the end of the save job,
     * including while the permission dialog is open.
     */
    private var previewImage: PreviewImage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySystemBarStyle()
        setContentView(R.layout.activity_pdb_hybird)
        binding = ActivityPdbHybirdBinding.bind(findViewById(R.id.hybirdRoot))
        // Without the extra, onCreate stops after the layout is set, so no page, share button or
        // bridge callback is set up.
        val deeplinkUrl = intent.getStringExtra("deeplinkUrl") ?: return
        // Only chemistry pages get a share button
        val needShare = deeplinkUrl.startsWith("https://web.site-one.example/chemistry")
                || deeplinkUrl.startsWith("https://web.site-two.example/chemistry")
                || deeplinkUrl.startsWith("https://www.site-one.example/chemistry")
                || deeplinkUrl.startsWith("https://www.site-two.example/chemistry")
        val appTopBar = findViewById<AppTopBar>(R.id.appTopBar)
        if (needShare) {
            appTopBar.prependIconButton(
                pdb.app.base.R.id.appTopBarShare,
                pdb.app.base.R.drawable.ic_share_to,
                this@PDBHybirdActivity.getColorCompat(pdb.app.base.R.color.gray_01)
            )
                .setOnClickListener {
                    onShareClick(deeplinkUrl, it)
                }
        }
        val bridgeWebView =
            findViewById<BridgeWebView>(R.id.bridgeWebView)
        val stateLayout = findViewById<StateLayout>(R.id.stateLayout)
        stateLayout.addStateViews(bridgeWebView)
        // loadWebPage runs inside the callback given to injectAccessTokenToCookie rather than
        // right after it, so the page load depends on that callback being called.
        lifecycleScope.launch {
            WebAccessToken.injectAccessTokenToCookie(
                bridgeWebView,
                deeplinkUrl
            ) {
                loadWebPage(
                    lifecycle = lifecycle,
                    bridgeWebView = bridgeWebView,
                    stateLayout = stateLayout,
                    url = deeplinkUrl,
                    xDeviceId = WebAccessToken.getAccessToken().orEmpty(),
                    onTitle = {
                        appTopBar.setTitle(it ?: "")
                    },
                    uiConfigCallback = {
                        if (it.disableTitle) {
                            // When the page disables the title, the bar is both cleared and
                            // hidden, so later onTitle calls update a bar that can't be seen.
                            appTopBar.setTitle("").visibility = View.GONE
                        }
                    },
                    savePreviewImage = {
                        previewImage = it
                        if (StoragePermissionDialog.isLegacyStorage()) {
                            // When checkOrRequest returns false, both storage permissions are
                            // requested here. The save then runs from onPermissionsResult once both
                            // are granted.
                            if (!StoragePermissionDialog.checkPermission(
                                    this@PDBHybirdActivity,
                                    storagePermissionLauncher
                                )
                            ) {
                                // The save is not run here; it waits for onPermissionsResult.
                                storagePermissionLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    )
                                )
                            } else {
                                savePreviewImage()
                            }
                        } else {
                            savePreviewImage()
                        }
                    }
                )
            }
        }
    }

    private fun onShareClick(
        url: String,
        view: View
    ) {
        // shareToV2 can return null, and then the click does nothing.
        val shareToSheet = Router.shareToV2()
        if (shareToSheet != null) {
            shareToSheet.arguments = Bundle().apply {
                // The share content is empty, so only the URL and the "chemistry" scene describe
                // what is shared.
                putString("shareContent", "")
                putString("shareUrl", url)
                putString("scene", "chemistry")
            }
            shareToSheet.show(
                this@PDBHybirdActivity.supportFragmentManager,
                "ShareToSheet"
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the callback here means a result that arrives after destruction is not
        // delivered to a dead WebView.
        fileChooserCall = null
    }

    override fun setFileChooserCall(fileChooserCall: FileChooserCall) {
        this.fileChooserCall = fileChooserCall
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any activity result is treated as the chooser's answer
        // while a call is pending.
        fileChooserCall?.callback?.let { valueCallback ->
            val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                ?: data?.data?.run { arrayOf(this) }
            // If parseResult gives null and the intent has no single URI, null is sent, which
            // WebView treats as a cancelled chooser; the callback must always be answered so the
            // page can open the chooser again.
            valueCallback.onReceiveValue(result)
        }
        fileChooserCall = null
    }

    override fun onKeyboardChanged(
        imeHeight: Int,
        isShown: Boolean
    ) {
        super.onKeyboardChanged(imeHeight, isShown)
        val currentBinding = binding ?: return
        val webView = currentBinding.bridgeWebView ?: return
        // The payload is hand-built JSON; for example imeHeight 300, shown, root height 2000 gives
        // {"imeHeight":300, "isShown":true, "windowHeight":2000}.
        webView.callHandler(
            "imeChanged",
            "{\"imeHeight\":$imeHeight, \"isShown\":$isShown, " +
                    "\"windowHeight\":${
                        binding!!.root.measuredHeight
                    }}"
        ) {
            // The handler's reply is only logged and does not change any native state.
            logJsCall(it)
        }
    }

    private fun savePreviewImage() {
        // Returns when no image is pending, such as a second save attempt after a completed one.
        val savePicInfo = previewImage ?: return
        lifecycleScope.launch {
            val picBitmap = withContext(Dispatchers.IO) {
                try {
                    // submit().get() blocks, hence the IO dispatcher; both caches are skipped, so
                    // the image is downloaded again each time, and any load failure becomes null.
                    Glide.with(this@PDBHybirdActivity).asBitmap().load(savePicInfo.url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .submit().get()
                } catch (e: Exception) {
                    AppLogger.error(throwable = e)
                    null
                }
            }
            // A null bitmap ends the job normally, so invokeOnCompletion gets no throwable and
            // shows no second error toast.
            if (picBitmap == null) {
                AppLogger.error(message = "No cache for preview image")
                AppToast.showErrorMessage(
                    getString(pdb.app.wording.R.string.image_save_to_album_error)
                )
                return@launch
            }
            withContext(Dispatchers.IO) {
                with(ImageSaver) {
                    // The file name is "APP_" plus a timestamp down to milliseconds plus the
                    // page-given extension, for example "APP_<yyyyMMdd_HH_mm_ss_SSS>.png";
                    // Locale.ENGLISH keeps the digits ASCII whatever the device language.
                    picBitmap.saveToAlbum(
                        this@PDBHybirdActivity,
                        "APP_${
                            SimpleDateFormat(
                                "yyyyMMdd_HH_mm_ss_SSS",
                                Locale.ENGLISH
                            ).format(Date())
                        }.${savePicInfo.extension}",
                        "APP"
                    )
                }
            }
            // Runs on the main thread after saveToAlbum returns without throwing.
            AppToast.showSuccessMessage(
                getString(pdb.app.wording.R.string.image_save_to_album_success)
            )
        }.invokeOnCompletion {
            // Cleared on success, failure and cancellation alike, so each page request saves at
            // most once.
            previewImage = null
            // Cancellation is left out because lifecycleScope cancels the job when the activity is
            // destroyed, and that is not a save failure. Any other throwable is logged and shown as
            // the same error toast.
            if (it != null && it !is CancellationException) {
                AppLogger.error(throwable = it)
                AppToast.showErrorMessage(
                    getString(pdb.app.wording.R.string.image_save_to_album_error)
                )
            }
        }
    }

    private fun onPermissionsResult(isGranted: Map<String, Boolean>) {
        // An empty map, which is what a dismissed or interrupted request gives, counts as a
        // denial, as does any single refused permission.
        if (isGranted.isNotEmpty() && isGranted.values.all { it }) {
            savePreviewImage()
        }
        // Recorded whether or not the permissions were granted.
        StoragePermissionDialog.markPermissionRequested()
    }

    private fun logJsCall(it: String) {
        AppLogger.debug { "JS callHandler $it" }
    }
}
