package pdb.app.common.giphy

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import unnamed.OnItemClickListener
import unnamed.dp

/**
 * The GIF strip of an input: one preview per GIF, as high as the strip and as wide as the GIF's
 * aspect ratio gives. A tap goes to the listener set with [setClickListener].
 */
class GiphyPickerAdapter : BaseAdapter<GiphyItem>() {

    fun setItems(items: List<GiphyItem>) = replaceAll(items)

    fun setClickListener(listener: OnItemClickListener?) {
        callback = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<GiphyItem> =
        GifHolder(ImageView(parent.context), this)

    private class GifHolder(private val image: ImageView, adapter: GiphyPickerAdapter) :
        BaseViewHolder<GiphyItem>(image, adapter) {

        init {
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.bindClick()
        }

        override fun bindDataWithPayloads(data: GiphyItem, position: Int, payloads: List<Any>?) {
            val height = 90.dp
            image.layoutParams = RecyclerView.LayoutParams(
                height * data.originalWidth / data.originalHeight.coerceAtLeast(1),
                height,
            ).apply { marginEnd = 4.dp }
            Glide.with(image).load(data.thumbUrl()).placeholder(R.color.common_placeholder_color).into(image)
        }
    }
}
