/*
 * Lays out a post's images as a grid of child cells inside a FrameLayout. Each cell is placed only
 * by its width, height, marginStart and topMargin. bindImages works out a target width, reuses
 * existing children or takes cells from an optional shared pool, and sizes each cell through
 * applyCellLayout. It picks a display size and scale mode through choosePreviewImage and
 * classifyLayout, loads the image with Glide, and releases and removes any surplus cells. The new
 * list is copied into images only at the end, so while binding, images still holds the previous
 * list and unchanged URLs are not reloaded. A click opens the preview screen and then moves the
 * shared-element transition name to whichever cell the preview reports.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.util.Pools
import androidx.core.view.ViewCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import pdb.app.common.images.ImagesPreviewActivity
import pdb.app.profilebase.R
import pdb.app.repo.common.PreviewImage
import pdb.app.repo.post.PostImage
import kotlinx.coroutines.Job
import unnamed.DensityUtils
import unnamed.EventBusPoster
import unnamed.GlideHolder
import unnamed.GroupType
import unnamed.ImageCachePolicy
import unnamed.Logger3
import unnamed.LongImageTransformation
import unnamed.PreviewImageChecks
import unnamed.PreviewPositionEvent
import unnamed.dp
import unnamed.getChildAtOrNull
import unnamed.launchCoroutine
import unnamed.randomUuid
import kotlin.math.roundToInt
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class PostGridImagesLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : FrameLayout(context, attributeSet, style), View.OnClickListener {

    /**
     * The last bound list. Each cell's Int tag is an index into it, and onClick reads it.
     */
    private val images = ArrayList<PostImage>()

    /**
     * Space subtracted from the screen width when the view is not laid out and no fixed or static
     * width is set. It defaults to 84dp unless the attribute overrides it.
     */
    var imageConsumeWidth: Int = 0
    /**
     * Optional shared pool. When it is null, cells are always created fresh and surplus cells are
     * only removed.
     */
    var imageCellPool: Pools.SimplePool<ImageCell>? = null
    /**
     * When set, bindImages uses this value as the width directly and does not multiply it by
     * extraScale.
     */
    var fixedWidth: Int? = null
    /**
     * Consulted only while the view has not been laid out yet.
     */
    var staticWidth: Int? = null
    private var sourceType: GroupType? = null
    private var sourceId: String? = null
    private var sourceLabel: String? = null

    val hasImages: Boolean
        get() = images.isNotEmpty()

    // 九宫格图片之间的间距
    private val gap = DensityUtils.dpToPx(3, context)
    /**
     * The 3:4 bound for single-image sizing. Its reciprocal, about 1.333, bounds the wide side.
     */
    private val cropRatio = 0.75f

    /**
     * Multiplies the measured or estimated width in bindImages and in relayoutTask.
     */
    var extraScale = 1F

    /**
     * The event watcher started by the latest click. It is cancelled on the next click, so at most
     * one watcher from this view is running.
     */
    private var pendingJob: Job? = null

    init {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.PostGridImagesLayout)
        try {
            imageConsumeWidth = array.getDimensionPixelSize(
                R.styleable.PostGridImagesLayout_imageConsumeWidth,
                84.dp
            )
        } finally {
            array.recycle()
        }
    }

    // 预览页面需要的来源信息
    fun bindSource(type: GroupType, sourceId: String, label: String?) {
        sourceType = type
        this.sourceId = sourceId
        sourceLabel = label
    }

    private fun prepareImageCell(): ImageCell {
        val pool = imageCellPool
        if (pool != null) {
            // acquire returns null when the pool is empty, and a new cell is built instead.
            return pool.acquire() ?: createCell()
        } else {
            return createCell()
        }
    }

    /**
     * Prefers the small size, then the medium one, and otherwise falls back to the image itself.
     */
    fun choosePreviewImage(image: PostImage): PreviewImage {
        return with(image) {
            sizes.small ?: sizes.medium ?: image
        }
    }

    /**
     * The checks run in order, so an extreme ratio wins over the count. For example, whRatio 0.3
     * gives 2, whRatio 0.9 with one image gives 1, and whRatio 0.9 with three images gives 0.
     */
    @Suppress("CanConvertToConstant")
    fun classifyLayout(image: PreviewImage, count: Int): Int {

        val whRatio = image.whRatio
        return when {
            whRatio < 0.4f -> 2
            whRatio > 2.5f -> 2
            count <= 1 && whRatio > 0.75f && whRatio < 1f -> 1
            else -> 0
        }
        // 0：正方形，居中裁剪
        // 1：单张图且宽高比在0.75到1之间，完整居中显示
        // 2：超长或超扁的图，从顶部开始显示
    }

    override fun onClick(v: View?) {
        // The tag is the index that bindImages set. A view without an Int tag is ignored.
        val idx = v?.tag as? Int ?: return
        if (images.getOrNull(idx) != null) {

            // The same id serves as the transition name and the preview id, so a later
            // PreviewPositionEvent can be matched back to this click.
            val previewId = randomUuid()

            ImagesPreviewActivity.start(
                context,
                v,
                images,
                idx,
                previewId, // transitionName
                previewId, // id
                sourceType,
                sourceId,
                sourceLabel,
            )

            pendingJob?.cancel()
            // If no lifecycle owner is found, no watcher starts and pendingJob becomes null.
            pendingJob = this.findViewTreeLifecycleOwner()?.lifecycleScope?.launchCoroutine {
                EventBusPoster.watch {
                    if (it is PreviewPositionEvent) {
                        if (it.previewId == previewId) {
                            // Only the child at the reported index keeps the transition name, and
                            // every other child is cleared. The return animation then targets the
                            // image currently shown in the preview.
                            for (i in 0 until childCount) {
                                val view = getChildAt(i)
                                ViewCompat.setTransitionName(
                                    view,
                                    if (i == it.index) previewId else null
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // 按当前宽度重新计算每个格子的布局
    private val relayoutTask = Runnable {
        // Resizes the existing cells using the measured width times extraScale. Indices with no
        // child yet are skipped.
        for ((index, image) in images.withIndex()) {
            // 从子集中找
            val cell = getChildAtOrNull(index) ?: continue
            val params = cell.layoutParams as LayoutParams
            applyCellLayout(params, index, images.size, (measuredWidth * extraScale).roundToInt(), image)
            cell.layoutParams = params
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending relayout so it cannot run after detach. The handler can be null when
        // the view is not attached.
        handler?.removeCallbacks(relayoutTask)
    }

    /**
     * Sizes and positions one cell from the container width. For example, with width 1000 and one
     * image, w is 750. A ratio of 0.5 gives 562x750, 0.9 gives 675x750, 1.2 gives 674x562, and 2.0
     * gives 750x562.
     */
    fun applyCellLayout(
        params: LayoutParams,
        index: Int,
        imagesSize: Int,
        // 宽度
        width: Int,
        image: PostImage,
    ) {
        with(params) {
            when (imagesSize) {
                1 -> {
                    val w = (width * 0.75).toInt()  // 宽度占容器宽度的0.75

                    val wh = image.whRatio
                    val h: Int
                    val w1: Int
                    if (wh < cropRatio) {
                        // 窄图：宽高比小于0.75时，显示为3:4
                        w1 = (w * 0.75).toInt()
                        h = w
                    } else if (wh in cropRatio..1f) {
                        // 宽高比在0.75到1之间：高度固定，宽度按比例
                        w1 = (w * wh).toInt()
                        h = w
                    } else if (1f / cropRatio >= wh && wh > 1f) {
                        // 宽高比在1到1/0.75之间：高度缩小到0.75，宽度按比例
                        h = (w * 0.75).toInt()
                        w1 = (h * wh).toInt()
                    } else if (wh > 1f / cropRatio) {
                        // 宽高比大于1/0.75：显示为4:3
                        w1 = w
                        h = (w * 0.75).toInt()
                    } else {
                        // 其余情况显示为正方形
                        w1 = w
                        h = w
                    }
                    this.width = w1
                    this.height = h
                    this.marginStart = 0
                    this.topMargin = 0
                }
                2 -> {
                    // Two images form one row of two squares with one gap between them.
                    val length = (width - gap) / 2
                    this.width = length
                    this.height = length
                    this.marginStart = index * length + index * gap
                    this.topMargin = 0
                }
                // Three images form one row of three squares.
                3 -> {
                    val length = (width - gap * 2) / 3
                    this.width = length
                    this.height = length
                    this.marginStart = index * length + index * gap
                    this.topMargin = 0
                }
                4 -> {
                    val length = (width - gap) / 2
                    // Four images form a 2x2 grid. index % 2 is the column and index / 2 is the
                    // row, so index 3 sits at column 1, row 1.
                    val successfulSpaces = index % 2
                    this.marginStart = length * successfulSpaces + successfulSpaces * gap
                    val cols = index / 2
                    this.topMargin = length * cols + cols * gap

                    this.width = length
                    this.height = length
                }
                else -> {
                    // Five or more images use three columns and as many rows as needed. With width
                    // 1000 and gap 9, length is 327, and index 4 lands at column 1, row 1 with
                    // both margins 336.
                    val length = (width - gap * 2) / 3
                    val successfulSpaces = index % 3
                    this.marginStart = length * successfulSpaces + successfulSpaces * gap
                    val cols = index / 3
                    this.topMargin = length * cols + cols * gap

                    this.width = length
                    this.height = length
                }
            }
        }
    }

    fun createCell(): ImageCell {
        return ImageCell(context)
    }

    fun bindImages(
        images: List<PostImage>
    ) {
        if (images.isNotEmpty()) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }

        // An unlaid view estimates its width from the screen. For example, widthPixels 1080 minus
        // an imageConsumeWidth of 252, times extraScale 1, gives 828.
        val width = fixedWidth ?: ((if (isLaidOut) {
            measuredWidth
        } else {
            staticWidth ?: (context.resources.displayMetrics.widthPixels - imageConsumeWidth)
        }) * extraScale).roundToInt()

        for ((i, image) in images.withIndex()) {
            val uid = i

            // 从子集中找
            val cell = getChildAtOrNull(i) as? ImageCell ?: prepareImageCell().also { addView(it) }
            cell.setOnClickListener(this)
            cell.tag = uid

            val params = cell.layoutParams as LayoutParams
            applyCellLayout(params, i, images.size, width, image)
            cell.layoutParams = params

            // 选择用于显示的尺寸
            val sizeImage = choosePreviewImage(image)

            val layout = classifyLayout(sizeImage, images.size)

            // A single image that is not shown whole gets the see-all icon, an animated image gets
            // the GIF label, and all others hide the label.
            if (images.size == 1 && layout != 1) {
                cell.setLabel(BaseR.drawable.ic_seeall)
            } else if (PreviewImageChecks.isAnimated(sizeImage)) {
                cell.setLabel(context.getString(WordingR.string.GIF))
            } else if (PreviewImageChecks.isExtremeAspectRatio(sizeImage)) {
                cell.hideLabel()
            } else {
                cell.hideLabel()
            }

            // this.images still holds the previous list here. When the new URL equals the old
            // thumbUrl at the same index, the load is skipped.
            if (sizeImage.originUrl != this.images.getOrNull(uid)?.thumbUrl) {

                Logger3.log("Post") {
                    "PostGrid $uid ${sizeImage.width}," +
                            "${sizeImage.height} -> " +
                            " ${sizeImage.originUrl}"
                }
                // Post images load through Glide with the common placeholder for both the wait
                // and a failed load. Long images (layout 2) keep only their source on disk and
                // are cut by LongImageTransformation.
                var req = GlideHolder.requestsFor(this)
                    .load(sizeImage.originUrl)
                    .placeholder(BaseR.color.common_placeholder_color)
                    .error(BaseR.color.common_placeholder_color)
                // Layout 1 shows the whole image, layout 2 anchors it at the top, and every other
                // case fills the square by cropping.
                when (layout) {
                    1 -> {
                        cell.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    2 -> {
                        cell.imageView.scaleType = ImageView.ScaleType.FIT_START
                        req = req.diskCacheStrategy(ImageCachePolicy.LONG_IMAGE.strategy)
                            .transform(LongImageTransformation())
                    }
                    else -> {
                        cell.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
                req.into(cell.imageView)
            }


        }

        // Surplus cells are handed to the pool while still attached and are removed afterwards.
        val extraChildCount = childCount - images.size
        if (extraChildCount > 0) {
            val start = images.size
            // 回收无用ImageCell
            imageCellPool?.apply {
                for (i in start until childCount) {
                    val view = getChildAt(i)
                    this.release(view as ImageCell)
                }
            }
            removeViews(start, extraChildCount)
        }

        // Stores its own copy of the list, so later changes to the caller's list do not shift the
        // indices used by onClick.
        this.images.clear()
        this.images.addAll(images)
    }
}
