/*
 * Shows a swipeable full-screen pager of the preview images passed in the fragment arguments, with
 * a progress view, a retry button and a hint for the current page. In onViewCreated the fragment
 * registers itself with ImageProgressManager for each origin URL, and onDestroyView removes those
 * listeners. Byte progress from onProgress and load results from the adapter go into per-URL maps,
 * and updateLoadState redraws the indicators only for the URL of the current page. A long press
 * opens a sheet to save (asking for storage permission when needed) or share, and saving copies
 * Glide's cached file into the album. Slide-back callbacks fade the bottom bar and background, and
 * dismissal posts an event and then runs a shared-element return transition.
 */
package pdb.app.common.images

import android.Manifest
import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArrayMap
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BottomAction
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.R as CommonR
import pdb.app.common.databinding.FragmentImagesPreviewBinding
import pdb.app.repo.common.PreviewImage
import pdb.app.wording.R as WordingR
import unnamed.AlbumSaver
import unnamed.EventBus
import unnamed.AppLogger
import unnamed.CacheProgressListener
import unnamed.FragmentViewBindingDelegate
import unnamed.CacheType
import com.bumptech.glide.Glide
import unnamed.cacheType
import unnamed.ImagePreviewDismissEvent
import unnamed.ImageProgressManager
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import unnamed.GroupType
import com.google.android.material.transition.platform.MaterialContainerTransform
import unnamed.ShareHelper
import unnamed.SlideBackSupport
import unnamed.StatusBarHelper
import unnamed.StoragePermissionHelper
import unnamed.fadeOut
import unnamed.findHostActivity
import unnamed.getColorInt
import unnamed.report
import unnamed.toBottomPadding
import unnamed.toFileExtension

/**
 * Acts as the click listener for the share and retry buttons, and as the CacheProgressListener
 * registered per origin URL.
 */
class ImagesPreviewFragment :
    BaseUserNoStateFragment<ImagesPreviewViewModel>(
        layoutResId = CommonR.layout.fragment_images_preview,
        vm = ImagesPreviewViewModel::class.java
    ), SlideBackSupport, View.OnClickListener, CacheProgressListener {

    /**
     * Lazy so that requireActivity, which throws while no activity is attached, runs on first use
     * rather than when the fragment is constructed.
     */
    private val activityLazy = lazy { requireActivity() }

    override fun getHostActivity() = activityLazy.value

    // Binds against the content view when the root is wrapped in a StateLayout.
    private val binding: FragmentImagesPreviewBinding by FragmentViewBindingDelegate { fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentImagesPreviewBinding.bind(root.findContentView())
        } else {
            FragmentImagesPreviewBinding.bind(fragment.requireView())
        }
    }

    /**
     * Argument values are read lazily because requireArguments throws until arguments are set;
     * each may be null, and the source type is also null when the entry is not a GroupType.
     */
    private val idLazy = lazy {
        requireArguments().getString("id")
    }

    private val sourceTypeLazy = lazy {
        requireArguments().getSerializable("sourceType") as? GroupType
    }

    private val parentIdLazy = lazy {
        requireArguments().getString("parentID")
    }

    private val transitionNameLazy: Lazy<String?> = lazy {
        requireArguments().getString("transitionName")
    }

    private val transitionName: String? by transitionNameLazy

    private val imageId by idLazy

    private val parentId by parentIdLazy

    private val sourceType by sourceTypeLazy


    /**
     * Replaces only the bottom padding, converting the raw inset with toBottomPadding and keeping
     * the other three sides.
     */
    override fun setBottomPadding(bottom: Int) {
        binding.bottomActionLayout.setPadding(
            binding.bottomActionLayout.paddingLeft,
            binding.bottomActionLayout.paddingTop,
            binding.bottomActionLayout.paddingRight,
            bottom.toBottomPadding()
        )
    }

    /**
     * The binding needs a view, so slide callbacks after the view is destroyed are ignored;
     * progress 0.3 leaves the bar at alpha 0.7.
     */
    override fun onSlideProgress(progress: Float) {
        if (view == null) return
        binding.bottomActionLayout.alpha = 1f - progress
    }

    /**
     * Drives both the bottom bar and the root background, which uses a 0–255 scale: alpha 0.25
     * gives (0.75 * 255).toInt() = 191.
     */
    override fun setAlpha(alpha: Float) {
        onSlideProgress(alpha)
        view?.background?.alpha = ((1f - alpha) * 255).toInt()
    }

    override fun close() {
        activity?.finishAfterTransition()
    }

    /**
     * The view handed in becomes the shared element of the return transition.
     */
    override fun setCurrentView(view: View) {
        dismissWithTransition(view)
    }

    /**
     * Last reported percentage per origin URL; a URL not yet reported counts as 0 in
     * updateLoadState.
     */
    private val progressMap = ArrayMap<String, Int>()

    /**
     * Load result reported by the adapter per URL; only a stored false shows the retry button, and
     * a missing entry counts as not failed.
     */
    private val loadSuccessMap = ArrayMap<String, Boolean?>()

    /**
     * Marked true when the user taps retry, and read only to decide whether tvHint shows.
     */
    private val loadFailedMap = ArrayMap<String, Boolean?>()

    /**
     * Replaced from the arguments in onViewCreated and passed to the Glide cache lookups when
     * saving.
     */
    private var imgCacheType = CacheType.PostImage

    override fun toggleBottomAction() {
        if (view == null) return
        binding.bottomActionLayout.visibility =
            if (binding.bottomActionLayout.isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Starts or stops playback of the animated drawable on one page by changing its visibility;
     * defaults to the current page. It returns early when the page binding does not exist, when
     * oldVisibility or the view's visibility is false, or when the drawable is already in the
     * requested state. Drawables other than GIF and WebP are left alone, and any exception is
     * swallowed.
     */
    private fun setDrawableVisible(
        position: Int = binding.viewPager.currentItem,
        visible: Boolean = true
    ) {
        val adapter = binding.viewPager.adapter as? ImagePreviewAdapter ?: return
        val animView = adapter.getBinding(position)?.animView
            ?: return
        if (animView.isVisible && oldVisibility) {
            try {
                val d = animView.drawable ?: return
                if (d.isVisible == visible) return
                when (d) {
                    is GifDrawable -> {
                        d.setVisible(visible, false)
                    }

                    is WebpDrawable -> {
                        // A WebP with no frames is left as it is.
                        if (d.frameCount > 0) {
                            d.setVisible(visible, false)
                        }
                    }
                }
            } catch (e: Throwable) {
                // ignore
            }
        }
    }


    /**
     * Both are null until onViewCreated sets them; callers return early while they are null.
     */
    private var pagerAdapter: ImagePreviewAdapter? = null

    private var previewImages: List<PreviewImage>? = null

    /**
     * Progress arrives for any URL with a listener; it is stored only when the URL matches an
     * image's originUrl, and the map write and redraw run inside launch.
     */
    override fun onProgress(
        url: String,
        fromCache: Boolean,
        progress: Int,
        bytesRead: Long,
        totalBytes: Long,
    ) {
        val previewImages = previewImages ?: return
        launch {
            val find = previewImages.any {
                it.originUrl == url
            }
            if (find) {
                progressMap[url] = progress
                updateLoadState(url)
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            CommonR.id.ivShare -> {
                val imageId = imageId ?: return
                val parentId = parentId ?: return
                // Both ids must be present, and a link is shared only for GroupType.POST; other
                // source types show the icon, but a tap does nothing.
                if (sourceType == GroupType.POST) {
                    ShareHelper.share(
                        requireContext(),
                        ShareHelper.postImageLink(imageId, parentId),
                        lifecycle,
                        "PostImagePreview"
                    )
                }
            }

            // Retry clears the stored result so updateLoadState leaves the failed state, rebinds
            // the current page, and flags the URL so the hint shows until progress reaches 100.
            CommonR.id.ivLoadFailed -> {
                val previewImages = previewImages ?: return
                val image = previewImages[binding.viewPager.currentItem] ?: return
                val url = image.originUrl
                loadSuccessMap.remove(url)
                pagerAdapter?.bindPreviewImage(image, binding.viewPager.currentItem)
                loadFailedMap[url] = true
                updateLoadState(url)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the adapter pages and unregisters every listener added in onViewCreated; any
        // late callbacks stop at updateLoadState's view check.
        pagerAdapter?.releaseAll()
        previewImages?.forEach {
            ImageProgressManager.removeListener(it.originUrl)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The "uris" argument is required, and the !! throws without it; listeners are registered
        // before the adapter starts loading, so early progress is not lost.
        val uris: ArrayList<PreviewImage> = requireArguments().getParcelableArrayList("uris")!!
        for (preview in uris) {
            ImageProgressManager.addListener(preview.originUrl, this)
        }
        previewImages = uris

        // Moves the Giphy label below the status bar by using the status bar height as its top
        // margin.
        binding.ivGiphyLabel.let {
            val params = it.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = StatusBarHelper.getStatusBarHeight()
            it.layoutParams = params
        }

        // A missing "index" reads as 0, and negative values are clamped to 0; a missing or wrong
        // cache type falls back to PostImage.
        val index = requireArguments().getInt("index").coerceAtLeast(0)
        val cacheType = (requireArguments().getSerializable("imgCacheType") as? CacheType)
            ?: CacheType.PostImage
        imgCacheType = cacheType
        // The adapter's callback stores each URL's success flag and redraws if that URL is on
        // screen.
        val adapter = ImagePreviewAdapter(
            this,
            uris,
            cacheType,
            loadStateListener = { url, success ->
                launch {
                    loadSuccessMap[url] = success
                    updateLoadState(url)
                }
            }
        )
        pagerAdapter = adapter
        binding.viewPager.adapter = adapter

        // Share is offered whenever a source type was passed in, whatever its value.
        binding.ivShare.visibility = if (sourceType != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.ivShare.setOnClickListener(this)
        binding.ivLoadFailed.setOnClickListener(this)
        adapter.setOnLongClickListener {
            onImageLongPress(it)
        }
        // Jumps to the start page without animation; ViewPager clamps an index past the end to the
        // last page.
        binding.viewPager.setCurrentItem(index, false)
        refreshPagerIndicator()
        // Remembers the previously selected page so the one being left can be paused; moving from
        // page 2 to 3 resumes 3, then pauses 2.
        var currentIndex = binding.viewPager.currentItem
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            override fun onPageSelected(position: Int) {
                refreshPagerIndicator()
                setDrawableVisible(position, true)
                if (position != currentIndex) {
                    setDrawableVisible(
                        currentIndex,
                        false
                    )
                }
                currentIndex = position
                // The Giphy label follows the isGiphy flag of the newly selected image.
                binding.ivGiphyLabel.visibility =
                    if (uris.getOrNull(position)?.isGiphy == true) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })

        // Lets a postponed activity enter transition run now that the adapter and start page are
        // set.
        activity?.startPostponedEnterTransition()
    }

    /**
     * The "tag" argument is required here. The event carries the tag and the current page before
     * the animation starts. Setting the height to WRAP_CONTENT and giving the shared view the
     * transition name prepares it as the transition target.
     */
    override fun dismissWithTransition(sharedView: View) {
        val tag = requireArguments().getString("tag")!!
        val position = binding.viewPager.currentItem
        EventBus.post(ImagePreviewDismissEvent(tag, position))
        val params = sharedView.layoutParams as ViewGroup.MarginLayoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        sharedView.layoutParams = params
        ViewCompat.setTransitionName(sharedView, transitionName)
        // After a 16 ms delay, the content view's transition name is cleared so that only
        // sharedView matches. A MaterialContainerTransform with no scrim is installed as the
        // return transition, and back is pressed on the host activity.
        launch {
            delay(16)
            val activity =
                activity ?: return@launch
            ViewCompat.setTransitionName(activity.findViewById<View>(android.R.id.content), null)
            val window = activity.window
            val transition = MaterialContainerTransform()
            transition.addTarget(sharedView)
            transition.setScrimColor(0)
            transition.setStartView(sharedView)
            window.sharedElementReturnTransition = transition
            activity.findHostActivity()?.onBackPressed()
        }.invokeOnCompletion { throwable ->
            if (throwable != null) {
                activity?.finish()
            }
        }
    }

    /**
     * Resumes the current page's animation; it does nothing before the adapter exists or while
     * there is no view.
     */
    fun refreshCurrentDrawable() {
        if (pagerAdapter == null) return
        if (view == null) return
        setDrawableVisible()
    }

    /**
     * Runs only while RESUMED. When sourceType is null, takeIf and filterNotNull drop the share
     * cell, so the sheet offers only save.
     */
    private fun showMoreSheet() {
        val ctx = context ?: return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val groups = arrayOf(
            BottomAction.ActionGroup(
                actions = arrayOf(
                    BottomAction.ButtonCell(
                        id = R.id.common_save,
                        text = getString(WordingR.string.common_save),
                        textColor = ctx.getColorInt(R.color.gray_02)
                    ),
                    BottomAction.ButtonCell(
                        id = R.id.common_share,
                        text = getString(WordingR.string.common_share),
                        textColor = ctx.getColorInt(R.color.gray_02),
                    ).takeIf { sourceType != null }
                ).filterNotNull().toTypedArray()
            ),
            BottomAction.createCancelGroup(
                ctx,
                ctx.getColorInt(R.color.gray_03)
            )
        )
        val sheet = BottomAction.create(
            groups,
            clickListener = { view -> onMoreSheetClick(view) }
        )
        try {
            sheet.show(parentFragmentManager, "showMoreSheet")
        } catch (e: Throwable) {
            // A failure to show the sheet is reported instead of crashing.
            e.report()
        }
    }

    private fun onMoreSheetClick(view: View) {
        when (view.id) {
            R.id.common_save -> {
                saveImageWithPermission()
            }

            R.id.common_share -> {
                // Reuses the share button's click path, so the same id and POST checks apply.
                binding.ivShare.performClick()
            }
        }
    }

    private fun onImageLongPress(view: View): Boolean {
        showMoreSheet()
        // Returning true consumes the long press.
        return true
    }

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ::onPermissionsResult
    )

    private fun onPermissionsResult(granted: Map<String, Boolean>) {
        // The image is saved only when every permission was granted.
        if (granted.isNotEmpty() && granted.values.all { it }) {
            saveCurrentImage()
        }
        // The helper is told the request finished whether or not the save ran.
        StoragePermissionHelper.onRequestFinished()
    }

    /**
     * Saves directly when the helper says no permission is needed or already granted; otherwise it
     * requests both storage permissions, and onPermissionsResult resumes the save.
     */
    private fun saveImageWithPermission() {
        if (!StoragePermissionHelper.isRequired()) {
            saveCurrentImage()
        } else {
            val granted = StoragePermissionHelper.checkPermission(
                requireContext(),
                permissionLauncher
            )
            if (!granted) {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            } else {
                saveCurrentImage()
            }
        }
    }

    private fun saveCurrentImage() {
        val adapter = pagerAdapter ?: return
        // The image is taken from the adapter at the page shown when the save was requested.
        val image = adapter.getImageAt(binding.viewPager.currentItem) ?: return
        launch {
            saveToAlbum(image)
        }.invokeOnCompletion { throwable ->
            if (throwable == null) {
                return@invokeOnCompletion
            }
            if (throwable is CancellationException) {
                return@invokeOnCompletion
            }
            AppLogger.recordError(throwable = throwable)
            AppToast.showErrorMessage(this.getString(WordingR.string.image_save_to_album_error))
        }
    }

    /**
     * Tries the cached original first and falls back to the cached thumbnail, both on the IO
     * dispatcher. When neither is cached, it shows an error and returns normally, so the
     * completion handler sees success.
     */
    private suspend fun saveToAlbum(image: PreviewImage) {
        val file = withContext(Dispatchers.IO) {
            loadOriginFile(image)
        } ?: withContext(Dispatchers.IO) {
            loadThumbFile(image)
        }
        if (file == null) {
            AppLogger.logMessage(message = "No cache for preview image")
            AppToast.showErrorMessage(getString(WordingR.string.image_save_to_album_error))
            return
        }
        withContext(Dispatchers.IO) {
            writeToAlbum(file)
        }
        AppToast.showSuccessMessage(getString(WordingR.string.image_save_to_album_success))
    }

    /**
     * onlyRetrieveFromCache prevents a network fetch, and submit().get() blocks, which is why it
     * runs under Dispatchers.IO; a cache miss or any other failure returns null.
     */
    private fun loadOriginFile(image: PreviewImage): File? {
        return try {
            Glide.with(this)
                .asFile()
                .load(image.originUrl)
                .onlyRetrieveFromCache(true)
                .cacheType(imgCacheType)
                .submit()
                .get()
        } catch (e: Throwable) {
            null
        }
    }

    private fun loadThumbFile(image: PreviewImage): File? {
        return try {
            Glide.with(this)
                .asFile()
                .load(image.thumbUrl)
                .onlyRetrieveFromCache(true)
                .cacheType(imgCacheType)
                .submit()
                .get()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The extension comes from the file's header bytes rather than the URL; an unrecognised type
     * yields an empty extension and an error toast, and nothing is saved.
     */
    private suspend fun writeToAlbum(file: File) {
        val type = FileInputStream(file)
            .use { stream ->
                DefaultImageHeaderParser().getType(stream)
            }
        val ext = type.toFileExtension()
        if (ext.isEmpty()) {
            AppToast.showErrorMessage(
                getString(WordingR.string.image_save_to_album_error)
            )
            return
        }
        // The name is the prefix, a timestamp down to milliseconds, and the extension, so saves
        // made in different milliseconds do not collide.
        val fileName = "PDB_${SimpleDateFormat(
            "yyyyMMdd_HH_mm_ss_SSS",
            Locale.ENGLISH
        ).format(Date())}$ext"
        AlbumSaver.saveImage(
            file,
            requireContext(),
            fileName,
            "PDB"
        )
    }

    /**
     * Redraws only when url is the current page's origin URL. A stored failure shows just the
     * retry button; otherwise the progress view shows progress / 100, so 45 becomes 0.45.
     */
    private fun updateLoadState(url: String) {
        if (view == null) {
            return
        }
        val previewImages = previewImages ?: return
        val progress = progressMap[url] ?: 0
        val image = previewImages[binding.viewPager.currentItem]
        val currentUrl = image.originUrl
        if (currentUrl != url) {
            return
        }
        val loadFailed = loadSuccessMap[url] == false
        if (loadFailed) {
            binding.tvHint.visibility = View.GONE
            binding.ivLoadFailed.visibility = View.VISIBLE
            binding.loadingProgressView.visibility = View.GONE
        } else {
            binding.ivLoadFailed.visibility = View.GONE
            binding.loadingProgressView.visibility = View.VISIBLE
            binding.loadingProgressView.progress =
                progress / 100f
            // Cancelling first stops an older fade from lowering alpha after it is reset to 1
            // below.
            currentAnimator?.cancel()
            if (progress >= 100) {
                currentAnimator = binding.loadingProgressView.fadeOut()
            } else {
                binding.loadingProgressView.alpha = 1f
            }

            // show load information while a retried image is still loading
            binding.tvHint.visibility =
                if (loadFailedMap[url] != null && progress < 100) View.VISIBLE else View.GONE

        }
    }

    /**
     * Holds the running fade so that the next updateLoadState can cancel it.
     */
    private var currentAnimator: Animator? = null

    /**
     * Hidden for zero or one image. Otherwise it shows a 1-based position, so item 2 of 5 reads
     * "3/5", and then refreshes the load indicators for the newly current page.
     */
    private fun refreshPagerIndicator() {
        val adapter = pagerAdapter
            ?: return
        if (adapter.getImageCount() <= 1) {
            binding.tvPagerIndicator.visibility = View.GONE
            return
        }
        binding.tvPagerIndicator.visibility = View.VISIBLE
        binding.tvPagerIndicator.text = buildString {
            append((binding.viewPager.currentItem + 1).toString())
            append("/")
            append(adapter.getImageCount())
        }
        val image = previewImages?.get(binding.viewPager.currentItem)
            ?: return
        val originUrl = image.originUrl ?: return
        updateLoadState(originUrl)
    }

}
