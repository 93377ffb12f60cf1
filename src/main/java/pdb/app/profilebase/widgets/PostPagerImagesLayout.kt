/*
 * Shows a post's images in a horizontal ViewPager2 with a page indicator below it, and tints the
 * pager's radial gradient background with a color taken from the image on the current page.
 * setImages fills the image list and, for the first non-empty list, creates the PagerAdapter and
 * sizes the pager from its measured width. Each ImageHolder picks a preview image, sizes its cell
 * by aspect ratio and loads it through GlideHolder. Download progress arrives through
 * ImagePreloader, is stored per URL in progressByUrl and is pushed through progressLiveData to
 * every holder. ImageLoadListener marks each load as done or failed and passes a Palette color to
 * putColor; setupListener should run before holders are created so their observers use its owner
 * and destroy removes the progress listeners.
 */
package pdb.app.profilebase.widgets

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.core.graphics.ColorUtils
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.min

import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.LoadingProgressView
import pdb.app.base.wigets.PagerGestureImproveView
import pdb.app.base.wigets.PagerIndicator
import pdb.app.common.images.ImagesPreviewActivity
import pdb.app.profilebase.R as ProfileR
import pdb.app.repo.common.PreviewImage
import pdb.app.repo.post.PostImage

import unnamed.AppUtils
import unnamed.CacheType
import unnamed.CropTransform
import com.bumptech.glide.load.DataSource
import kotlinx.coroutines.Dispatchers
import com.bumptech.glide.load.engine.GlideException
import unnamed.GlideHolder
import unnamed.ImagePreloader
import unnamed.Interpolators
import unnamed.Logger3
import unnamed.OnItemClickListener
import unnamed.ItemActionListener
import unnamed.PreviewImageChecks
import unnamed.ProgressListener
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import unnamed.GroupType
import unnamed.cacheType
import unnamed.asThumbnail
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.decimalDpToPx
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import unnamed.launchCoroutine
import unnamed.randomUuid
import kotlinx.coroutines.withContext

class PostPagerImagesLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : PagerGestureImproveView(context, attributeSet, style), OnItemClickListener, ItemActionListener {

    private val pager = ViewPager2(context)
    private val indicator = PagerIndicator(context)

    /**
     * Kept in the same order as the adapter's pages, so a pager position indexes straight into
     * this list.
     */
    private val images = mutableListOf<PostImage>()
    /**
     * Background colors keyed by the preview image's origin URL; a URL is only added once Palette
     * has produced a color for it.
     */
    private val colorByUrl = arrayMapOf<String, Int>()
    /**
     * Per-URL load state: -1.0 means failed, 0.0 to 1.0 is download progress, and 1.0 means
     * loaded.
     */
    private val progressByUrl = arrayMapOf<String, Double>()

    /**
     * Alpha out of 255 applied to every background tint, so the gradient's top color stays faint.
     */
    private val bgAlpha = 45
    internal val defaultBgColor = ColorUtils.setAlphaComponent(context.getColorCompat(R.color.gray_05), bgAlpha)
    private val contentBgColor = context.getColorCompat(R.color.content_bg)
    private val gradientColors = intArrayOf(defaultBgColor, contentBgColor)
    private val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors)

    /**
     * Always carries the same progressByUrl map; each holder looks up its own URL in the map it
     * receives.
     */
    private val progressLiveData = MutableLiveData<ArrayMap<String, Double>>()

    private var lifecycleOwner: LifecycleOwner? = null

    var onLongPressed: ((PostImage) -> Unit)? = null

    private var type: GroupType? = null
    private var sourceId: String? = null
    private var sourceTag: String? = null

    private val progressListener = object : ProgressListener {
        override fun onProgress(
            url: String,
            isComplete: Boolean,
            percent: Int,
            bytesRead: Long,
            totalBytes: Long
        ) {
            // A late progress callback must not pull a finished image back below 1.0, so URLs
            // already marked loaded are ignored.
            if (progressByUrl[url] == 1.0) return
            // LiveData.setValue has to run on the main thread, so the update is posted; the check
            // is repeated because the load can be marked complete before the posted block runs.
            post {
                if (progressByUrl[url] == 1.0) return@post
                // Converts the percent to a fraction, for example 45 becomes 0.45.
                progressByUrl[url] = (percent / 100.0)
                progressLiveData.value = progressByUrl
            }
        }
    }

    private var animator: Animator? = null

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        images.getOrNull(position) ?: return

        // The failure icon has this id, so a tap on it reloads the page with payload 1 and does
        // not open the preview.
        if (view.id == ProfileR.id.ivImageLoadFailed) {
            val pagerAdapter = pager.adapter as PagerAdapter
            pagerAdapter.notifyItemChanged(position, 1)
            return
        }

        val srcView = view as ImageCell
        // When the cell is taller than its sized view, the sized view is used as the shared
        // transition view.
        val sharedView = if (srcView.measuredHeight > srcView.getSizedView().measuredHeight) {
            srcView.getSizedView()
        } else srcView
        ImagesPreviewActivity.start(
            context, sharedView,
            images, position, randomUuid(),
            type = type, sourceId = sourceId, sourceTag = sourceTag
        )
    }

    override fun onItemLongClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val callback = onLongPressed ?: return
        // The item comes from the adapter at the pressed position; nothing happens if no
        // onLongPressed callback is set.
        val item = (pager.adapter as PagerAdapter).getItem(position)
        callback.invoke(item)
    }

    private fun selectPreviewImage(data: PostImage): PreviewImage {
        var previewImage: PreviewImage = data
        // Animated images are shown as they are; other images use the medium size when one exists
        // and fall back to the image itself.
        if (PreviewImageChecks.isAnimated(data)) return previewImage
        return data.sizes.medium ?: previewImage
    }

    fun setupListener(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        // Progress listeners are registered per preview URL in bindDataWithPayloads, so on destroy
        // the URL of every current image is removed again.
        AppUtils.doOnDestroy(lifecycleOwner.lifecycle) {
            images.forEach { image ->
                val previewImage = selectPreviewImage(image)
                ImagePreloader.removeProgressListener(previewImage.originUrl)
            }
        }
    }

    fun hasColor(url: String) = url in colorByUrl

    private fun markLoadedInstance(url: String) {
        // Setting 1.0 hides the holder's progress view and makes the progress listener ignore
        // later callbacks for this URL.
        progressByUrl[url] = 1.0
        progressLiveData.value = progressByUrl
    }

    private fun markFailedInstance(url: String) {
        // A negative value makes the holder show the failure icon in place of the progress view.
        progressByUrl[url] = -1.0
        progressLiveData.value = progressByUrl
    }

    fun setSource(type: GroupType, sourceId: String, sourceTag: String?) {
        this.type = type
        this.sourceId = sourceId
        this.sourceTag = sourceTag
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a running background fade, which would otherwise keep writing into the gradient
        // after the view is detached.
        animator?.cancel()
    }

    init {
        addView(pager)
        indicator.setDimensions(2.5.decimalDpToPx(context), 4.dpToPx(context))
        indicator.setColors(context.getColorCompat(R.color.pbdgreen_04), context.getColorCompat(R.color.gray_05))
        addView(indicator)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator.currentPager = position

                // change bg color.
                val image = images.getOrNull(position) ?: return
                val previewImage = selectPreviewImage(image)
                val url = previewImage.originUrl
                // If no color has been extracted yet for this page, the background stays as it is;
                // putColor animates it later when the color arrives.
                val color = colorByUrl[url] ?: return
                animateBackground(color)
            }
        })

        gradient.gradientType = GradientDrawable.RADIAL_GRADIENT
        // The radius is three quarters of the screen width, for example 810 px on a 1080 px wide
        // screen.
        gradient.gradientRadius = (resources.displayMetrics.widthPixels * 3 / 4f)
        pager.background = gradient
    }

    private fun animateBackground(targetColor: Int) {
        // Only one fade may write to gradientColors at a time, so a running fade is stopped first.
        animator?.cancel()

        ValueAnimator.ofObject(ArgbEvaluator(),
            gradientColors[0],
            ColorUtils.setAlphaComponent(targetColor, bgAlpha)
        ).apply {
            duration = 300
            interpolator = Interpolators.standard()
            addUpdateListener {
                gradientColors[0] = it.animatedValue as Int
                // Reassigning the colors array pushes the changed top color to the drawable so
                // that it redraws.
                gradientColors[1] = contentBgColor
                gradient.colors = gradientColors
            }
            start()
            animator = this
        }
    }

    private fun putColor(targetColor: Int, url: String) {
        // The color is always stored, but it is only animated in when the URL belongs to the page
        // shown now; other pages pick it up in onPageSelected.
        colorByUrl[url] = targetColor
        val image = images.getOrNull(indicator.currentPager) ?: return
        val previewImage = selectPreviewImage(image)
        if (previewImage.originUrl == url) animateBackground(targetColor)
    }

    private fun updateLayoutSize(width: Int) {
        // The pager is about 4:3 tall, for example a width of 1080 gives a height of 1436, and the
        // indicator sits 12 dp below it.
        val height = (width * 1.33).toInt()
        pager.updateLayoutParams<FrameLayout.LayoutParams> {
            this.width = width
            this.height = height
        }
        indicator.updateLayoutParams<FrameLayout.LayoutParams> {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = height + 12.dpToPx(context)
        }
    }

    fun setImages(list: List<PostImage>?) {
        // A null list is ignored, and so is a list equal to the current one, so rebinding the same
        // post does no work.
        if (list == null) return
        if (images == list) return
        images.clear()
        images.addAll(list)
        indicator.pagerCount = list.size

        // The adapter is created only once, for the first non-empty list; later lists go through
        // refreshWithDiff only.
        if (pager.adapter == null && list.isNotEmpty()) {
            pager.adapter = PagerAdapter(this).apply {
                callback = this@PostPagerImagesLayout
                clickListener = this@PostPagerImagesLayout
            }

            // measuredWidth is 0 before the first layout, so sizing waits for the next pre-draw in
            // that case.
            if (isLaidOut) {
                updateLayoutSize(measuredWidth)
            } else {
                doOnPreDraw {
                    updateLayoutSize(measuredWidth)
                }
            }
        }

        // With zero or one image there is nothing to page through, so the indicator is hidden.
        indicator.visibility = if (list.size <= 1) GONE else VISIBLE

        (pager.adapter as? PagerAdapter)?.refreshWithDiff(list)
    }

    class ImageLoadListener(
        private val listenerRef: WeakReference<PrimaryTask>
    ) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // The task is held weakly here and strongly by the holder's primaryTask, so it is
            // cleared once the holder binds a new load and the old task is collected.
            val task = listenerRef.get() ?: return false
            task.layout.markLoadedInstance(task.url)
            // Only the first resource loaded for a URL is used for a Palette color.
            if (task.layout.hasColor(task.url)) return false
            val bitmap = when (resource) {
                is BitmapDrawable -> resource.bitmap
                is GifDrawable -> resource.firstFrame
                is WebpDrawable -> resource.firstFrame
                else -> null
            } ?: return false
            task.layout.findViewTreeLifecycleOwner()?.lifecycleScope?.launchCoroutine {
                // Palette analysis runs off the main thread; if no vibrant color is found,
                // defaultBgColor is used.
                val targetColor = withContext(Dispatchers.Default) {
                    Palette.from(bitmap).generate().getVibrantColor(task.layout.defaultBgColor)
                }
                task.layout.putColor(targetColor, task.url)
            }
            // Returning false lets Glide still deliver the resource to the target.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            val task = listenerRef.get() ?: return false
            task.layout.markFailedInstance(task.url)
            return false
        }
    }

    data class PrimaryTask(
        val url: String,
        val layout: PostPagerImagesLayout
    )

    class PagerAdapter(val layout: PostPagerImagesLayout) : BaseAdapter<PostImage>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PostImage> {
            // Each cell fills the whole page, because ViewPager2 requires pages with match_parent
            // size.
            val cell = ImageCell(getContext2(), wrapperMode = true).apply {
                layoutParams = RecyclerView.LayoutParams(-1, -1)
            }
            return ImageHolder(cell, this)
        }

        class ImageHolder(
            private val imageCell: ImageCell,
            private val adapter: PagerAdapter
        ) : BaseViewHolder<PostImage>(imageCell, adapter) {

            private val progressView = LoadingProgressView(itemContext)
            /**
             * Created lazily the first time a load fails, then reused.
             */
            private var failedImageView: PDBImageView? = null
            private var primaryTask: PrimaryTask? = null

            // width / height bounds of the cell
            private val minRatio = 3f / 4
            private val maxRatio = 4f / 3

            init {
                bindLongClick(imageCell)
                progressView.innerRadius = 20.dpToPxFloat(itemContext)
                imageCell.addView(progressView, FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.CENTER
                })
                bindClick(imageCell)

                // The owner from setupListener comes first; if neither owner is found, this holder
                // gets no progress updates.
                val owner = adapter.layout.lifecycleOwner ?: adapter.layout.findViewTreeLifecycleOwner()
                if (owner != null) {
                    adapter.layout.progressLiveData.observe(owner) { map ->
                        val image = adapter.getItemAt(absoluteAdapterPosition) ?: return@observe
                        val url = adapter.layout.selectPreviewImage(image).originUrl
                        showProgress(progressView, map[url] ?: 0.0)
                    }
                }
            }

            private fun showProgress(view: LoadingProgressView, progress: Double) {
                // progress: -1.0 failed, 0.0-1.0 progress, 1.0 loaded (progress view hidden from 1.0 on)

                // mark that is error.
                if (progress < 0.0) {
                    if (this.failedImageView == null) {
                        val failedImageView = PDBImageView(itemContext)
                        failedImageView.setImageResource(R.drawable.ic_system_alert)
                        val padding = 10.dpToPx(itemContext)
                        failedImageView.setPadding(padding, padding, padding, padding)
                        failedImageView.imageTintList = ColorStateList.valueOf(itemContext.getColorCompat(R.color.sematic_error))
                        failedImageView.id = ProfileR.id.ivImageLoadFailed
                        // Added at index 0 so it sits under the cell's other children; bindClick
                        // sends its taps to onItemClick, which reloads on this id.
                        imageCell.addView(failedImageView, 0, FrameLayout.LayoutParams(-2, -2).apply {
                            gravity = Gravity.CENTER
                        })
                        this.failedImageView = failedImageView
                        bindClick(failedImageView)
                    }
                    this@ImageHolder.failedImageView!!.visibility = View.VISIBLE
                    view.visibility = View.GONE
                    return
                }

                // visible / gone progress view
                failedImageView?.visibility = View.GONE

                val finalProgress = progress.toFloat()
                view.progress = finalProgress
                // Progress of 1.0 or more hides the progress view; a value below 1.0, such as
                // 0.45, shows it at that level.
                view.visibility = if (progress < 1.0) View.VISIBLE else View.GONE
            }

            /**
             * @param payloads 1 keeps the label, the progress listener and the current progress
             */
            override fun bindDataWithPayloads(data: PostImage, position: Int, payloads: List<Any>?) {
                // With payload 1, as sent by a tap on the failure icon, the label, the listener
                // registration and the reset to 0.0 are skipped, so the failed state stays on
                // screen until new progress or a result arrives.
                val resetProgress = payloads?.firstOrNull() == 1

                // The cell width is taken from AppUtils.getScreenMinSize, and all cell heights
                // below are derived from it.
                val width: Int = if (adapter.layout.isLaidOut) AppUtils.getScreenMinSize(itemContext) else AppUtils.getScreenMinSize(itemContext)

                // default
                var cellHeight: Int = (width * maxRatio).toInt()

                val previewImage = adapter.layout.selectPreviewImage(data)
                val url = previewImage.originUrl
                val whRatio = previewImage.whRatio

                if (!resetProgress) {
                    // A label is shown when the shape is outside 3:4 to 4:3 or when
                    // PreviewImageChecks flags an extreme aspect ratio.
                    if (PreviewImageChecks.isExtremeAspectRatio(data) || whRatio < minRatio || whRatio > maxRatio) {
                        imageCell.setLabel(R.drawable.ic_seeall)
                    } else {
                        imageCell.hideLabel()
                    }

                    Logger3.log("Post") { "PostPager $position ${previewImage.width},${previewImage.height} ->  ${previewImage.originUrl}" }

                    // listen progress
                    ImagePreloader.addProgressListener(url, adapter.layout.progressListener)
                    adapter.layout.progressByUrl[url] = 0.0
                }

                showProgress(progressView, adapter.layout.progressByUrl[url] ?: 0.0)

                val request = GlideHolder.with(itemContext).load(url)

                // Wider than 3:4: for example with a ratio of 1.5 and a width of 1080, the height
                // is min(720, 810), which is 720.
                if (whRatio > minRatio) {
                    imageCell.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    cellHeight = min((width * (1 / whRatio)).toInt(), (width * 3 / 4f).toInt())
                } else if (whRatio < .4f) {
                    imageCell.imageView.scaleType = ImageView.ScaleType.FIT_START
                    request.diskCacheStrategy(DiskCacheStrategy.DATA)
                    request.transform(CropTransform())
                } else if (whRatio < minRatio) {
                    imageCell.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                } else if (whRatio < maxRatio) {
                    cellHeight = max((width * (1 / whRatio)).toInt(), cellHeight)
                    imageCell.imageView.scaleType = ImageView.ScaleType.FIT_XY
                } else {
                    imageCell.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }

                // Fixes the cell size before the load starts, so the thumbnail is requested at
                // these same dimensions.
                imageCell.setSize(width, cellHeight)

                // small size as thumbnail
                data.sizes.small?.originUrl?.let { smallUrl ->
                    request.thumbnail(GlideHolder.with(itemContext).load(smallUrl).cacheType(CacheType.PostImage).override(width, cellHeight).asThumbnail())
                }

                // load origin
                request.listener(ImageLoadListener(WeakReference(PrimaryTask(url, adapter.layout).also { primaryTask = it })))
                request.cacheType(CacheType.PostImage).into(imageCell.imageView)
            }
        }

        companion object {
            const val offscreenLimit = 8
        }
    }
}
