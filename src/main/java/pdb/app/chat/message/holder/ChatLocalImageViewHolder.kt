/*
 * Binds a LocalImage component, an image with a source and an optional preview, inside a
 * MessageItemContainer that also shows its sync status. Each bind sets the sync status, sizes the
 * content to the image's width and height with the same rules as ChatImageViewHolder, loads the
 * preview when there is one and otherwise the source, and rounds all four corners to 18dp. Click
 * and long-click handling is wired once in init, not on each bind.
 */
package pdb.app.chat.message.holder

import android.view.ViewGroup

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ShapeAppearanceModel

import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer

import unnamed.MessageComponents
import unnamed.dpToPx

class ChatLocalImageViewHolder(
    private val imageView: ShapeableImageView,
    private val adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(
    view = MessageItemContainer(imageView.context).apply {
        setContent(imageView)
    },
    adapter = adapter
) {

    // Runs once per holder. The container spans the list width with wrap-content height, and both
    // the container and its content layout are registered with bindClick and bindLongClick.
    init {
        val container = itemView as MessageItemContainer
        container.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bindClick(container)
        bindClick(container.contentLayout)
        bindLongClick(container.contentLayout)
        bindLongClick(container)
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        data as MessageComponents.LocalImage
        val container = itemView as MessageItemContainer
        container.isLTR = false
        // Sync Status
        container.setSyncStatus(data.syncStatus)
        // Sizing uses the LocalImage's own width and height; zero for both gives NaN, which falls
        // back to a min by min square.
        resizeForRatio(data.width, data.height)
        val bigRadius = 18.dpToPx(itemContext).toFloat()
        // hasPreview decides between preview and source, and the chosen value is loaded through
        // the adapter's placeholderRequest.
        adapter.placeholderRequest.load(
            if (data.hasPreview) data.preview else data.source
        ).into(imageView)
        // The defaulted parameters apply this one radius to all four corners.
        setCornerRadii(imageView, bigRadius)
    }

    // Max is 60% of the screen width and min is two thirds of max; on a 720px screen that is 432
    // and 288, so a 3:4 image gets 288x384 and a 2:1 image matches no branch and stays 432x288.
    private fun resizeForRatio(imageWidth: Int, imageHeight: Int) {
        val ratio = imageWidth.toFloat() / imageHeight.toFloat()
        val resources = itemContext.resources
        val max = ((resources.displayMetrics.widthPixels * 0.6)).toInt()
        val min = max * 2 / 3
        var newWidth = max
        var newHeight = min

        when {
            // 2/3 <= ratio <= 1: width = min, height = width / ratio
            ratio in 2 / 3f..1f -> {
                newWidth = min
                newHeight = (min / ratio).toInt()
            }

            // 1 <= ratio <= 3/2: height = min, width = height * ratio
            ratio in 1f..3f / 2f -> {
                newWidth = (newHeight * ratio).toInt()
            }

            // ratio < 2/3: width = min, height = max
            ratio < 2f / 3f -> {
                newWidth = min
                newHeight = max
            }

            // Undefined ratio: square of min; wider than 3/2 keeps max x min
            ratio.isNaN() -> {
                newWidth = min
            }

        }
        // set chat row size
        (itemView as MessageItemContainer).contentLayout.updateLayoutParams {
            width = newWidth
        }
        //  set chat image size
        updateContentImageWidthHeight(newWidth, newHeight)
    }

    private fun updateContentImageWidthHeight(newWidth: Int, newHeight: Int) {
        imageView.updateLayoutParams {
            width = newWidth
            height = newHeight
        }
    }

    // True when every corner already has the given absolute size
    fun ShapeAppearanceModel.hasCornerRadii(
        leftTop: Float,
        leftBottom: Float,
        rightTop: Float,
        rightBottom: Float
    ): Boolean {
        // Throws ClassCastException if any corner is not an AbsoluteCornerSize; the sizes are
        // compared with exact float equality.
        return (topLeftCornerSize as AbsoluteCornerSize).cornerSize == leftTop &&
            (topRightCornerSize as AbsoluteCornerSize).cornerSize == rightTop &&
            (bottomLeftCornerSize as AbsoluteCornerSize).cornerSize == leftBottom &&
            (bottomRightCornerSize as AbsoluteCornerSize).cornerSize == rightBottom
    }

    fun setCornerRadii(
        view: ShapeableImageView,
        leftTop: Float,
        leftBottom: Float = leftTop,
        rightTop: Float = leftTop,
        rightBottom: Float = leftTop
    ) {
        // Keeps the existing model when all four radii already match, so rebinding does not assign
        // a new shape.
        if (view.shapeAppearanceModel.hasCornerRadii(leftTop, leftBottom, rightTop, rightBottom)) {
            return
        }
        view.shapeAppearanceModel = view.shapeAppearanceModel.toBuilder()
            .setTopLeftCornerSize(leftTop)
            .setTopRightCornerSize(rightTop)
            .setBottomLeftCornerSize(leftBottom)
            .setBottomRightCornerSize(rightBottom)
            .build()
    }

}
