/*
 * Builds one zoomable full-screen ViewPager page per PreviewImage and fills it, either through
 * Glide or through a subsampling static view. instantiateItem inflates a page and stores its
 * binding in bindingCache under a "url-position" key, and then loads the page by one of two
 * routes. Animated images go straight into animView. Other images race a quick thumbnail fetch
 * against a quick cached-original fetch, then fall back to a full download. displayDownloadedImage
 * routes a finished file either to displayLocalImage, which shows it in the static view, or to
 * loadImageView, which shows it in animView. getBinding, bindPreviewImage, destroyItem and
 * releaseAll all find pages through the same key, so a page can only be reached while it is
 * instantiated.
 */
package pdb.app.common.images

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import pdb.app.base.R
import pdb.app.base.wigets.LoadingView
import pdb.app.common.databinding.ItemPagerPhotoviewBinding
import pdb.app.common.images.base.FingerDragHelper
import pdb.app.common.images.base.SubsamplingScaleImageViewDragClose
import pdb.app.repo.common.PreviewImage
import unnamed.AppUtils
import unnamed.CacheType
import unnamed.cacheType
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.Dispatchers
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.Glide
import unnamed.ImageLoadTracker
import com.davemorrissey.labs.subscaleview.ImageSource
import unnamed.ImageUtil
import kotlinx.coroutines.Job
import unnamed.Logger
import unnamed.OnTapListener
import unnamed.PreviewController
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import kotlinx.coroutines.async
import unnamed.isAnimated
import unnamed.launchCoroutine
import unnamed.mapTo
import unnamed.orIfEmpty

/**
 * The constructor takes the images to show. loadStateListener is told each time a load succeeds or
 * fails, with the model string and a success flag.
 */
class ImagePreviewAdapter(
    private val previewController: PreviewController,
    imageList: List<PreviewImage>,
    private val cacheTypeKey: CacheType,
    private var loadStateListener: ((String, Boolean) -> Unit)?,
) : PagerAdapter() {

    /**
     * The adapter keeps its own copy of the list. The shown code never adds to it or removes from
     * it after init, so a position always maps to the same image.
     */
    private val imageList = ArrayList<PreviewImage>()
    private var onLongClickListener: View.OnLongClickListener? = null
    /**
     * Entries are added in instantiateItem and removed in destroyItem. The cache therefore holds
     * only the pages the pager currently has alive.
     */
    private val bindingCache = ArrayMap<String, ItemPagerPhotoviewBinding>()
    /**
     * Holds one download coroutine per page key. Any older job under the same key is cancelled
     * before a new one is stored.
     */
    private val downloadJobs = ArrayMap<String, Job?>()
    /**
     * The duration, in milliseconds, is shared by the static view's double-tap zoom and the
     * animated view's zoom transition.
     */
    private val animDuration = 250
    /**
     * These are the default scale limits. configureScale replaces them on the static view when the
     * image shape calls for it.
     */
    private val minScale = 0.45f
    private val doubleTapScale = 2.5f
    private val maxScale = 5f

    init {
        this.imageList.addAll(imageList)
    }

    /**
     * The listener is only attached when a page is instantiated. Pages that already exist keep the
     * listener they were given.
     */
    fun setOnLongClickListener(listener: View.OnLongClickListener?) {
        onLongClickListener = listener
    }

    fun getImageCount(): Int = imageList.size

    /**
     * Looks the binding up by the same key that instantiateItem used, then releases its views.
     * Each view is released in its own try, so a failure while releasing the static view does not
     * stop the animated view from being cleared or the page from being removed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val key = makeBindingKey(imageList[position].originUrl, position)
        val binding = bindingCache.remove(key)
        try {
            if (binding?.staticView != null) {
                val staticView = binding.staticView
                staticView.recycle()
                staticView.destroyDrawingCache()
                staticView.release()
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        try {
            if (binding?.animView != null) {
                val animView = binding.animView
                animView.destroyDrawingCache()
                animView.setImageBitmap(null)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        // The cast holds because instantiateItem returns the inflated root view as the page
        // object.
        container.removeView(obj as View)
    }

    override fun getCount(): Int = imageList.size

    /**
     * Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live
     * pages.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Inflates a page and wires tap-to-close and drag-to-close onto it. It registers the binding,
     * then starts a load whose route depends on whether the image is animated.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tempView = LayoutInflater.from(container.context)
            .inflate(pdb.app.common.R.layout.item_pager_photoview, container, false)
        val pagerBinding = ItemPagerPhotoviewBinding.bind(tempView)
        pagerBinding.animView.setOnLongClickListener(onLongClickListener)
        pagerBinding.staticView.setOnLongClickListener(onLongClickListener)
        val loadingView = pagerBinding.loadingView
        val fingerDragHelper = pagerBinding.fingerDragHelper
        val staticView = pagerBinding.staticView
        val animView = pagerBinding.animView
        val nowImage = imageList[position]
        val url = nowImage.originUrl
        val thumb = nowImage.thumbUrl
        val type = nowImage.type
        // These are the static view's defaults for a page. For non-animated images, configureScale
        // overrides them right after with values based on the image's declared size.
        staticView.setMinimumScaleType(1)
        staticView.setDoubleTapZoomStyle(1)
        staticView.setDoubleTapZoomDuration(animDuration)
        staticView.setImageMinScale(minScale)
        staticView.setMaxScale(maxScale)
        staticView.setDoubleTapZoomScale(doubleTapScale)
        animView.setZoomTransitionDuration(animDuration)
        animView.setMaximumScale(maxScale)
        animView.scaleType = ImageView.ScaleType.FIT_CENTER

        // Each newly created page sets the controller's alpha to 0, which is also the value the
        // drag listener produces for a zero offset.
        previewController.setAlpha(0f)

        staticView.setOnTapListener(object : OnTapListener {
            override fun onTap() {
                previewController.close()
            }
        })

        animView.setOnPhotoTapListener { _: ImageView, _: Float, _: Float ->
            previewController.close()
        }

        // Just before a drag exit, whichever view is currently visible is handed to the
        // controller.
        fingerDragHelper.onPreExitListener = {
            previewController.setCurrentView(
                if (animView.visibility == View.VISIBLE) animView else staticView
            )
        }
        fingerDragHelper.setOnAlphaChangeListener(object : FingerDragHelper.OnAlphaChangeListener {
            override fun onAlphaChanged(event: MotionEvent?, offset: Float) {
                // The drag offset maps linearly to alpha and is capped at 1. An offset of -250
                // gives 0.5, and an offset of 800 gives 1.
                previewController.setAlpha((abs(offset) / 500).coerceAtMost(1f))
            }
        })

        // The binding is registered before any load starts, so getBinding and bindPreviewImage can
        // reach the page while its load is still running.
        val bindingKey = makeBindingKey(url, position)
        bindingCache[bindingKey] = pagerBinding

        container.addView(tempView)

        // Animated images skip the file download. Glide loads the original into animView and shows
        // the thumbnail request until the original arrives.
        if (nowImage.isAnimated()) {
            animView.visibility = View.VISIBLE
            staticView.visibility = View.GONE

            Glide.with(previewController.getHostActivity())
                .asDrawable()
                .load(url)
                .cacheType(cacheTypeKey)
                .thumbnail(
                    Glide.with(previewController.getHostActivity())
                        .asDrawable()
                        .cacheType(cacheTypeKey)
                        .load(thumb)
                )
                .listener(object : RequestListener<Drawable> {
                    // Returning false leaves Glide's default failure handling on the target in
                    // place. The loading view is hidden either way.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        loadingView.visibility = View.GONE
                        if (model is String) loadStateListener?.invoke(model, false)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        loadingView.visibility = View.GONE
                        if (model is String) {
                            loadStateListener?.invoke(model, true)
                            // The tracker is only marked when the load succeeds.
                            ImageLoadTracker.markLoaded(model)
                        }
                        return false
                    }
                })
                .into(animView)
        } else {
            // 配置静态视图的缩放
            configureScale(nowImage.width.toFloat(), nowImage.height.toFloat(), staticView)
            // 启动协程处理图片加载

            downloadJobs[bindingKey]?.cancel()

            // The job runs in the host activity's lifecycleScope. Its two async fetches run on the
            // IO dispatcher, while the code after the awaits runs in the launching context.
            val downloadJob = previewController.getHostActivity().lifecycleScope.launchCoroutine {
                var previewBitmap: Bitmap? = null

                // Fetches the thumbnail as a bitmap, waiting at most 100 ms. A timeout or any
                // other error is caught by runCatching and becomes null, and so does an empty or
                // null thumb URL.
                val previewJob = async(Dispatchers.IO) {
                    // 加载预览图
                    Logger.log("Preview") { "start preview $thumb" }
                    val previewFile = if (!thumb.isNullOrEmpty()) runCatching {
                        Glide.with(previewController.getHostActivity())
                            .asBitmap()
                            .load(thumb)
                            .cacheType(cacheTypeKey)
                            .skipMemoryCache(true)
                            .submit().get(100, TimeUnit.MILLISECONDS)
                    }.getOrNull() else null
                    // Besides returning the bitmap, the job also writes it into the shared
                    // previewBitmap, which the origin branch reads.
                    previewBitmap = previewFile
                    Logger.log("Preview") { "end preview $thumb  $previewFile" }
                    return@async previewFile
                }
                // Asks Glide for the original as a file, waiting at most 60 ms. The result is
                // non-null only if Glide can deliver the file within that time. Otherwise it is
                // null, and the full download further down takes over.
                val originJob = async(Dispatchers.IO) {
                    Logger.log("Preview") { "start original $url" }
                    val originFile = runCatching {
                        Glide.with(previewController.getHostActivity())
                            .asFile()
                            .load(url)
                            .cacheType(cacheTypeKey)
                            .skipMemoryCache(true)
                            .submit().get(60, TimeUnit.MILLISECONDS)
                    }.getOrNull()
                    Logger.log("Preview") { "end origin $url  $originFile" }
                    originFile
                }

                // The origin fetch is awaited first. If it succeeds, the page is shown at once.
                // previewBitmap holds whatever the preview job has assigned so far, so it can
                // still be null at that moment.
                val originFile = originJob.await()
                if (originFile != null) {
                    Logger.log("Preview") { "success origin $url  $originFile" }
                    displayDownloadedImage(url, originFile, staticView, animView, loadingView, previewBitmap, nowImage.width, nowImage.height, nowImage.type)
                    return@launchCoroutine
                }
                // This is only reached when no quick original was available. The page then waits
                // for the thumbnail so it has something to show during the download.
                val loadedPreview = previewJob.await()
                if (loadedPreview != null) {
                    Logger.log("Preview") { "setup preview $thumb  $originFile" }
                    // 使用预览图作为临时占位符
                    val placeHolder = ImageSource.resource(R.color.common_placeholder_color)
                    placeHolder.dimensions(nowImage.width, nowImage.height)
                    val previewSource = ImageSource.bitmap(loadedPreview)
                    previewSource.dimensions(nowImage.width, nowImage.height)

                    staticView.setImage(placeHolder, previewSource)
                }


                // The full download has no timeout. When it finishes, it replaces the placeholder
                // or preview that was set above.
                Glide.with(previewController.getHostActivity())
                    .downloadOnly()
                    .load(url)
                    .cacheType(cacheTypeKey)
                    .listener(object : RequestListener<File> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
                            // Returning true marks the event as handled. The page falls back to
                            // loadOriginalImage's state.
                            loadStateListener?.invoke(model as String, false)
                            loadOriginalImage(staticView, animView, loadingView, e)
                            return true
                        }

                        override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            Logger.log("Preview") { "success download $url  $resource" }
                            loadStateListener?.invoke(model as String, true)
                            // No preview bitmap or size is passed here, so the defaults of null
                            // and 0 reach displayLocalImage.
                            displayDownloadedImage(url, resource, staticView, animView, loadingView, type = type)
                            return true
                        }
                    })
                    .submit()
            }

            // The job is stored under the page key so a later instantiateItem for the same key can
            // cancel it.
            downloadJobs[bindingKey] = downloadJob
        }

        return tempView
    }

    /**
     * The page object is the root view returned by instantiateItem, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Returns null when the position is outside the list or the page is not currently
     * instantiated.
     */
    fun getBinding(position: Int): ItemPagerPhotoviewBinding? {
        val image = imageList.getOrNull(position) ?: return null
        val url = image.originUrl ?: return null
        val bindingKey = makeBindingKey(url, position)
        return bindingCache[bindingKey]
    }

    fun getImageAt(position: Int): PreviewImage = imageList[position]

    /**
     * Ends the loading state on the main scope: it hides the loading and animated views and shows
     * the static view with zoom turned off. The error argument is not read.
     */
    fun loadOriginalImage(
        staticView: SubsamplingScaleImageViewDragClose, animView: ImageView,
        loadingView: LoadingView, error: GlideException?
    ) {
        previewController.getHostActivity().lifecycleScope.launchCoroutine {
            loadingView.visibility = View.GONE
            animView.visibility = View.GONE
            staticView.visibility = View.VISIBLE
            staticView.setZoomEnabled(false)
        }
    }

    /**
     * 加载原图
     */
    fun loadImageView(
        url: String, imagePath: String,
        staticView: SubsamplingScaleImageViewDragClose, animView: ImageView,
        loadingView: LoadingView,
    ) {
        // Shows the file at imagePath in animView and hides the static view. The loading view is
        // hidden whether Glide succeeds or fails.
        animView.visibility = View.VISIBLE
        staticView.visibility = View.GONE
        // For animated WebP, the same FitCenter is applied both to static results and, through
        // WebpDrawableTransformation, to every WebpDrawable frame. Only the transformed resource
        // is kept in the disk cache.
        if (ImageUtil.isAnimatedWebp(url, imagePath)) {
            val options = FitCenter()
            Glide.with(previewController.getHostActivity())
                .load(imagePath)
                .cacheType(cacheTypeKey)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .transform(options)
                .transform(WebpDrawable::class.java, WebpDrawableTransformation(options))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        loadingView.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        loadingView.visibility = View.GONE
                        return false
                    }
                }).into(animView)
        } else {
            // All other files are loaded as a plain drawable, and both source and resource are
            // cached.
            Glide.with(previewController.getHostActivity()).asDrawable()
                .load(imagePath)
                .cacheType(cacheTypeKey)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        loadingView.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        loadingView.visibility = View.GONE
                        return false
                    }
                })
                .into(animView)
        }
    }

    // 显示本地图片
    fun displayLocalImage(
        imagePath: String, staticView: SubsamplingScaleImageViewDragClose, animView: ImageView,
        loadingView: LoadingView, previewBitmap: Bitmap?,
        width: Int, height: Int, type: String?
    ) {

        // Shows a local file in the subsampling static view. startTime is used only to log how
        // long setImage and the ready event take.
        val startTime = SystemClock.uptimeMillis()
        animView.visibility = View.GONE
        staticView.visibility = View.VISIBLE

        // Reconfigures the scale from the file's real size, which replaces the values that
        // instantiateItem derived from the declared size.
        applyImageDimensions(imagePath, staticView)

        val imageSource = ImageSource.uri(Uri.fromFile(File(imagePath)))
        // Dimensions are set on the main source only when a preview is supplied. They are the same
        // width and height that the preview source receives below.
        if (previewBitmap != null) imageSource.dimensions(width, height)
        // When the type equals "bmp" (case-insensitive), tiling is turned off for the source.
        if ("bmp".equals(type, ignoreCase = true)) {
            imageSource.tilingDisabled()

        }
        Logger.log("Preview") { "loadImageStatic setImage cost ${SystemClock.uptimeMillis() - startTime}ms" }
        staticView.setImage(imageSource, if (previewBitmap != null) previewBitmap.mapTo {
            val imageSource = ImageSource.bitmap(this)
            Logger.log("Preview") { "preview size $width,$height" }
            imageSource.dimensions(width, height)
            imageSource
        } else null)

        // 图片加载完成后隐藏loading
        staticView.setOnImageEventListener(object : SubsamplingScaleImageViewDragClose.OnImageEventListener {
            override fun onReady() {
                loadingView.visibility = View.GONE
                Logger.log("Preview") { "loadImageStatic ready cost ${SystemClock.uptimeMillis() - startTime}ms" }
            }

            override fun onImageLoaded() {

            }

            override fun onPreviewLoadError(e: Exception?) {

            }

            override fun onImageLoadError(e: Exception?) {

            }

            override fun onTileLoadError(e: Exception?) {

            }

            override fun onPreviewReleased() {

            }
        })
    }

    // 处理下载完成的图片
    fun displayDownloadedImage(
        url: String, file: File, staticView: SubsamplingScaleImageViewDragClose, animView: ImageView, loadingView: LoadingView,
        previewBitmap: Bitmap? = null, width: Int = 0, height: Int = 0, type: String? = null
    ) {
        // Runs on the host activity's lifecycleScope, so it can be called from Glide callback
        // threads. It marks the url as loaded before it displays the file.
        previewController.getHostActivity().lifecycleScope.launchCoroutine {
            ImageLoadTracker.markLoaded(url)
            val path = file.absolutePath

            val pathExtension = ImageUtil.getMimeSubtype(path)
            if (ImageUtil.needsConversion(pathExtension, url, path)) {
                // When ImageUtil.needsConversion is true, the file goes to the static subsampling
                // view; otherwise it goes to animView through loadImageView. The type passed on is
                // built from type with pathExtension as the orIfEmpty argument.
                displayLocalImage(
                    path, staticView, animView, loadingView,
                    previewBitmap, width, height, type.orIfEmpty { pathExtension })
            } else {
                loadImageView(url, path, staticView, animView, loadingView)
            }
        }
    }

    /**
     * Drops the load listener so later callbacks report nothing, then releases every cached page.
     * One try covers the whole loop, so an exception on one entry skips the remaining entries and
     * the clear.
     */
    fun releaseAll() {
        loadStateListener = null
        try {
            bindingCache.forEach {
                it.value.staticView.destroyDrawingCache()
                it.value.staticView.release()
                it.value.animView.destroyDrawingCache()
                it.value.animView.setImageBitmap(null)
            }
            bindingCache.clear()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Runs the full download again for a page that is already instantiated. If no binding exists
     * under the key, it does nothing.
     */
    fun bindPreviewImage(previewImage: PreviewImage, position: Int) {
        val url = previewImage.originUrl
        val bindingKey = makeBindingKey(url, position)
        val binding = bindingCache[bindingKey] ?: return
        val animView = binding.animView
        val staticView = binding.staticView
        val loadingView = binding.loadingView
        Glide.with(previewController.getHostActivity())
            .downloadOnly()
            .load(url)
            .cacheType(cacheTypeKey)
            .listener(object : RequestListener<File> {
                // On failure, an animated image only hides the loading view. A static image goes
                // to loadOriginalImage.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>, isFirstResource: Boolean): Boolean {
                    loadStateListener?.invoke(model as String, false)
                    if (previewImage.isAnimated()) previewController.getHostActivity().lifecycleScope.launchCoroutine {
                        loadingView.visibility = View.GONE
                    }
                    else loadOriginalImage(staticView, animView, loadingView, e)
                    return true
                }

                override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    loadStateListener?.invoke(model as String, true)
                    displayDownloadedImage(url, resource, staticView, animView, loadingView)
                    return true
                }
            })
            .submit()
    }

    /**
     * 应用图片尺寸缩放
     */
    fun applyImageDimensions(
        imagePath: String,
        staticView: SubsamplingScaleImageViewDragClose
    ) {
        // Index 0 of the returned array is used as the width and index 1 as the height.
        val imageWidthHeight = ImageUtil.getImageSizeFromPath(imagePath)
        configureScale(imageWidthHeight[0].toFloat(), imageWidthHeight[1].toFloat(), staticView)
    }

    /**
     * 配置显示缩放规则
     */
    fun configureScale(
        imageWidth: Float,
        imageHeight: Float,
        staticView: SubsamplingScaleImageViewDragClose
    ) {
        // Picks minimum scale, maximum scale and double-tap zoom for the static view from the
        // image size and the screen size. The first matching branch wins. The worked numbers below
        // assume a 1080x2340 screen.
        staticView.setImageOrientation(-1)
        val width = imageWidth
        val height = imageHeight
        return if (height > AppUtils.screenHeight && width / height < 0.4f) // 特长屏Bitmap的处理
        {
            // Tall strip, for example 1000x5000: the height exceeds 2340 and the ratio is 0.2, so
            // the minimum scale is 1080/1000 = 1.08, and both the maximum scale and the double-tap
            // zoom are 2.16.
            staticView.setMinimumScaleType(4)
            staticView.setImageMinScale(AppUtils.screenWidth / width)
            staticView.setMaxScale((AppUtils.screenWidth / width) * 2)
            staticView.setDoubleTapZoomScale((AppUtils.screenWidth / width) * 2)
        } else if (width > AppUtils.screenWidth && width / height > AppUtils.screenHeight.toFloat() / AppUtils.screenWidth + 0.5f) // 长图的最小缩放大小
        {
            // Wide strip, for example 4000x1000: the ratio 4 exceeds 2340/1080 + 0.5 ≈ 2.67, so
            // the default scales are kept and double-tap zooms to 2340/1000 = 2.34.
            staticView.setMinimumScaleType(1)
            staticView.setImageMinScale(minScale)
            staticView.setMaxScale(maxScale)
            staticView.setDoubleTapZoomScale(AppUtils.screenHeight / height)
        } else if (width < AppUtils.screenWidth) {
            // Narrow image, for example 540x800: the minimum scale is 1080/540 = 2, and both the
            // maximum scale and the double-tap zoom are 2160/540 = 4.
            staticView.setMinimumScaleType(3)
            staticView.setImageMinScale(AppUtils.screenWidth / width)
            staticView.setMaxScale((AppUtils.screenWidth * 2) / width)
            staticView.setDoubleTapZoomScale((AppUtils.screenWidth * 2) / width)
        } else {
            // Every other size keeps the adapter's default scales.
            staticView.setMinimumScaleType(1)
            staticView.setImageMinScale(minScale)
            staticView.setMaxScale(maxScale)
            staticView.setDoubleTapZoomScale(doubleTapScale)
        }
    }

    /**
     * The position is part of the key, so the same url at two positions gives two separate
     * entries, for example "a.jpg-3" and "a.jpg-5".
     */
    private fun makeBindingKey(url: String, position: Int): String {
        return "$url-$position"
    }

}
