/*
 * A bottom sheet for sharing a link, with optional text, an optional story sticker and an optional
 * background theme. The companion's show packs these into arguments, and onViewCreated reads them
 * back to choose the background, the sticker and the Compose content. The content calls back
 * through the public forwarding methods. The story action renders the container view to a PNG in
 * the cache's share folder and sends it through a FileProvider URI. Old cached images in that
 * folder are pruned at most once a day.
 */
package pdb.app.profilebase.shareV2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import coil.imageLoader
import coil.request.ImageRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.compose.ui.graphics.Color as ComposeColor
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import unnamed.AppPrefs
import unnamed.BitmapColors
import unnamed.ShareState
import unnamed.appContext
import unnamed.application
import unnamed.applyPeekHeight
import unnamed.colorTransparent
import unnamed.dpFloat
import unnamed.getViewModel
import unnamed.launchInScope
import unnamed.logError
import unnamed.track

/**
 * The root view must be a ShareContainer, built in onCreateView, because later code casts view to
 * it to reach bg, stickerView and content.
 */
class ShareToSheet : BaseBottomSheetDialogFragment() {
    /**
     * Starts with a null sticker; onViewCreated replaces it through copy.
     */
    private val uiState = MutableLiveData(ShareState(null))
    private val viewModel by lazy { getViewModel(ShareToViewModel::class.java) }

    /**
     * Holds the running story share, so a second tap cancels the first before starting another.
     */
    private var shareJob: Job? = null

    override fun setBottomPadding(bottomPadding: Int) {
    }

    // Removes week-old cached share images, at most once a day
    private fun clearOldSharesIfNeeded() {
        // 24 * 3600000L is 86,400,000 ms, one day since the stored time. A closer run returns
        // before any coroutine starts.
        if (System.currentTimeMillis() - AppPrefs.getLong(LAST_CLEAR_SHARE_TIME) < 24 * 3600000L) {
            return
        }
        launchInScope {
            // The directory walk and deletes run off the main thread. Only files whose names hold
            // "_bg" or "_sticker" are candidates, and only when older than 7 * 24 * 3600000 ms,
            // which is 604,800,000.
            withContext(Dispatchers.IO) {
                File(
                    application.cacheDir,
                    SHARE_DIR_NAME
                ).walkTopDown().forEach { child ->
                    if (child.lastModified() < System.currentTimeMillis() - 7 * 24 * 3600000 && (child.name.contains(
                            "_bg"
                        ) || child.name.contains("_sticker")
                        )
                    ) {
                        child.delete()
                    }
                }
            }
            // This is stored only after the walk finishes, so a cancelled scope leaves the old
            // time and the prune is retried on the next open.
            AppPrefs.putLong(LAST_CLEAR_SHARE_TIME, System.currentTimeMillis())
        }
    }

    private fun applyBackgroundFromModel(model: Any) {
        launchInScope {
            val imageLoader = appContext().imageLoader
            val request =
                ImageRequest.Builder(requireContext())
                    .data(model)
                    .crossfade(false)
                    .lifecycle(viewLifecycleOwner)
                    .build()
            // If loading yields no drawable, the coroutine ends and the background keeps its
            // current colors.
            val bitmap = imageLoader.execute(request).drawable?.toBitmap()
                ?: return@launchInScope
            // Keeps the hue of the color taken from the bitmap's bottom, then fixes saturation and
            // value. A hue of 200 gives (200, .24, .68) for the first color.
            val colors = withContext(Dispatchers.Default) {
                FloatArray(3).apply {
                    Color.colorToHSV(BitmapColors.extractSquareBottom(bitmap), this)
                    this[1] = .24f
                    this[2] = .68f
                }
            }
            (view as ShareContainer).run {
                val state = bg.state
                val before = state.value
                // The same array is rewritten in order. With hue 200, the three colors are (200,
                // .24, .68), (200, .15, .94) and (200, .20, .38). If the state is null, it stays
                // null.
                state.value = before?.let {
                    val bgColor1 = Color.HSVToColor(colors).colorTransparent()
                    colors[1] = .15f
                    colors[2] = .94f
                    val bgColor2 = Color.HSVToColor(colors).colorTransparent()
                    colors[1] = .20f
                    colors[2] = .38f
                    it.copy(ComposeColor(bgColor1), ComposeColor(bgColor2), ComposeColor(Color.HSVToColor(colors).colorTransparent()))
                }
            }
        }
    }

    /**
     * Runs loadChemistryInfo in the fragment's scope, so the caller does not suspend.
     */
    fun showTweetPreview(url: String) {
        launchInScope {
            loadChemistryInfo(url)
        }
    }

    /** The sheet's view model, for its content. */
    fun viewModelOf(): ShareToViewModel = viewModel

    /** The story action of the content: shares the card as a picture. */
    fun forwardStoryClick(container: ShareContainer) = onStoryClick(container)

    /** The X (Twitter) action of the content. */
    fun forwardTextShare(text: String) = shareText(text)

    internal suspend fun saveShareImage(bitmapImage: Bitmap, fileName: String): Uri {
        // Files go under cacheDir/share, the folder that clearOldSharesIfNeeded prunes.
        val directory = File(requireContext().cacheDir, SHARE_DIR_NAME)
        if (!directory.exists()) {
            withContext(Dispatchers.IO) {
                directory.mkdirs()
            }
        }
        // A fixed name overwrites the previous file of that name.
        val file = File(directory, "$fileName.png")
        withContext(Dispatchers.IO) {
            file.outputStream().use {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        // The authority string must match a FileProvider declared in the manifest. The result is a
        // content URI, not a file path.
        return FileProvider.getUriForFile(
            requireContext(),
            "pdb.app.FileProvider",
            file
        )
    }

    private fun onStoryClick(container: ShareContainer) {
        track("shareSheetStoryClick")
        shareJob?.cancel()
        // The bitmap is drawn from the container as it is on screen when tapped. The
        // read-permission flag lets the receiving app open the URI.
        shareJob = launchInScope {
            val bmpPath = saveShareImage(container.drawToBitmap(), "story")
            startActivity(Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, bmpPath)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            })
        }.also {
            // Runs on success, failure or cancellation, and closes the sheet in each case. Every
            // throwable is logged, but cancellation is not tracked as an error.
            it.invokeOnCompletion { throwable ->
                dismissAllowingStateLoss()
                throwable?.let { error ->
                    error.logError()
                }
                if (throwable != null && throwable !is CancellationException) {
                    track("shareSheetStoryError")
                }
            }
        }
    }

    private fun shareText(shareText: String) {
        try {
            // The intent targets one app package. When that app is not installed, startActivity
            // throws ActivityNotFoundException and the next branch opens a web intent instead.
            startActivity(Intent(Intent.ACTION_SEND).apply {
                setPackage("com.twitter.android")
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            })
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                // Uri.encode escapes the text so spaces and newlines survive in the query
                // parameter.
                data = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(shareText))
            })

        } catch (t: Throwable) {
            // Failures other than a missing activity are logged and swallowed.
            t.logError()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ShareContainer(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each of these extras is absent unless show put it there, so each can be null.
        val sticker = arguments?.getParcelable<IInstagramStorySticker>("sticker")
        val shareBgTheme = arguments?.getParcelable<InstagramShareBGBundle>("bgBundle")
        val scene = arguments?.getString("scene")
        clearOldSharesIfNeeded()
        // profileSticker is set only when the sticker is a ProfileInstagramStickerState; any other
        // type stores null.
        uiState.value = uiState.value?.copy(
            profileSticker = sticker as? ProfileInstagramStickerState
        )
        view as ShareContainer
        view.updateLayoutParams {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        view.applyPeekHeight(16.dpFloat(requireContext()))
        val shareUrl = requireArguments().getString("shareUrl")
        val content: String? = requireArguments().getString("shareContent")
        val shareMessage =
            if (content.isNullOrEmpty()) shareUrl.orEmpty() else "$content\n${shareUrl}"

        if (shareBgTheme != null) {
            view.run {
                val state = bg.state
                val before = state.value
                // Unlike the model path, the first color is the theme color unchanged. Only the
                // second and third colors use fixed saturation and value over its hue.
                val colors = FloatArray(3).apply {
                    Color.colorToHSV(shareBgTheme.color, this)
                }
                state.value = before?.let {
                    val bgColor1 = shareBgTheme.color.colorTransparent()
                    colors[1] = .15f
                    colors[2] = .94f
                    val bgColor2 = Color.HSVToColor(colors).colorTransparent()
                    colors[1] = .20f
                    colors[2] = .38f
                    it.copy(ComposeColor(bgColor1), ComposeColor(bgColor2), ComposeColor(Color.HSVToColor(colors).colorTransparent()))
                }
            }
        }
        if (sticker != null) {
            // Only these two sticker types derive the background from their first cover's image.
            // This async result may arrive after the theme colors set above and replace them.
            when (sticker) {
                is ProfileListStickerState -> {
                    sticker.covers.firstOrNull()?.imageModel
                        ?.let(::applyBackgroundFromModel)
                }

                is PersonalityIGStickerState -> {
                    sticker.covers.firstOrNull()?.imageModel
                        ?.let(::applyBackgroundFromModel)
                }
            }
            view.stickerView.setContent {
                sticker.value()
            }
        }
        if (scene == "chemistry") {
            track("h5Share")
        }
        val showBackground = when {
            // Outside the chemistry scene, or without a url, the sheet is transparent and a tap on
            // the container dismisses it. The background shows only when there is a sticker.
            scene != "chemistry" || shareUrl.isNullOrEmpty() -> {
                view.setBackground(null)
                view.setOnClickListener {
                    dismissAllowingStateLoss()
                }
                sticker != null
            }

            else -> {
                track("shareSheetStoryShow")
                view.setBackgroundResource(R.color.window_bg)
                // In the chemistry scene the chemistry sticker loads into the sheet as it is shown.
                showTweetPreview(shareUrl)
                true
            }
        }
        // The background and the sticker are shown or hidden together.
        view.bg.isVisible = showBackground
        view.stickerView.isVisible = showBackground
        view.content.setContent {
            ShareToSheetContent(
                showBackground,
                this,
                shareUrl.orEmpty(),
                content.orEmpty(),
                shareMessage,
                view,
            )
        }
        (dialog as? BottomSheetDialog)?.behavior?.run {
            // Opens the sheet fully expanded, sized to its content.
            isFitToContents = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    companion object {
        private const val SHARE_DIR_NAME = "share"
        private const val LAST_CLEAR_SHARE_TIME = "LastClearShareTime"

        /**
         * Null sticker, theme and scene are left out of the bundle, which onViewCreated reads as
         * absent. The title is stored as shareContent.
         */
        fun show(
            fm: FragmentManager,
            title: String,
            url: String,
            sticker: IInstagramStorySticker? = null,
            shareBgTheme: InstagramShareBGBundle? = null,
            scene: String? = null
        ) {
            ShareToSheet().apply {
                arguments = Bundle().apply {
                    putString("shareContent", title)
                    putString("shareUrl", url)
                    if (sticker != null) {
                        putParcelable("sticker", sticker)
                    }
                    if (shareBgTheme != null) {
                        putParcelable("bgBundle", shareBgTheme)
                    }
                    if (scene != null) {
                        putString("scene", scene)
                    }
                }
            }.show(fm, "ShareToSheet")
        }
    }

}
