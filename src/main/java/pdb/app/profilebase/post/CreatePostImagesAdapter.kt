/*
 * Backs a list of picked post images that can end with one "add" tile, with the total held to
 * maxImages. Picked images are keyed by their uri string and the add tile by "add", so diff
 * refreshes can follow items when they move. Each picked-image holder listens to the shared
 * upload-progress LiveData, keyed by upload id, and redraws its progress bar or retry button.
 * Clicks on the add tile, delete and retry go through bindClick into the base adapter. Callers
 * restore the trailing add tile after removals with removeItemAndRefresh or appendAddItemIfNeeded.
 */
package pdb.app.profilebase.post

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemCreatePostAddImageBinding
import pdb.app.profilebase.databinding.ItemCreatePostPickedImageBinding
import unnamed.AddPostImage
import unnamed.CacheType
import unnamed.GlideHolder
import unnamed.PickedPostImage
import unnamed.PostImageItem
import unnamed.cacheType
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import com.bumptech.glide.load.engine.DiskCacheStrategy

class CreatePostImagesAdapter(
    private val uploadProgressLiveData: MutableLiveData<Map<String, Double>>,
    private val lifecycleOwner: LifecycleOwner,
    private val maxImages: Int
) : BaseAdapter<PostImageItem>() {

    private val addViewType = 0
    private val pickedViewType = 1

    /**
     * Only picked images use up a slot, never the add tile. For example, with maxImages 9 and four
     * picked images plus the add tile, this returns 5.
     */
    fun getRemainingSlots() = maxImages - snapshotItems().count { it is PickedPostImage }

    fun getMaxImages() = maxImages

    fun isFullWithAddItem() = snapshotItems().size < maxImages || snapshotItems().any { it is AddPostImage }

    /**
     * Worked case: maxImages 9, with 8 picked images plus the add tile. Inserting one image at
     * position 8 gives 10 items with the add tile last, so it is dropped and 9 picked images
     * remain.
     */
    override fun insertDatas(position: Int, datas: List<PostImageItem>) {
        super.insertDatas(position, datas)
        // Once the limit is exceeded, the trailing "add" item is dropped
        if (itemCount > maxImages && getItem(itemCount - 1) is AddPostImage) {
            removeItem(itemCount - 1)
        }
    }

    /**
     * Keys other than the two known kinds fall back to the position, which changes whenever items
     * shift.
     */
    override fun keyOf(position: Int): String {
        return when (val item = getItem(position)) {
            is AddPostImage -> "add"
            is PickedPostImage -> item.uri.toString()
            else -> position.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PostImageItem> {
        return when (viewType) {
            addViewType-> AddImageHolder(
                ItemCreatePostAddImageBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )

            else -> PickedImageHolder(
                ItemCreatePostPickedImageBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )
        }
    }

    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is AddPostImage -> addViewType
        else -> pickedViewType
    }


    fun removeItemAndRefresh(position: Int, keepAddItem: Boolean) {
        super.removeItem(position)
        // The add tile comes back only when the caller asks and the list is under the limit.
        // Worked case: maxImages 9 with 9 picked images, remove one, giving 8 items with none of
        // them the add tile, so the tile is appended and the count returns to 9.
        if (itemCount < maxImages && keepAddItem) {
            // Checking the last item stops a second add tile from being appended.
            if (getItemAt(itemCount - 1) != AddPostImage) {
                appendDatas(listOf(AddPostImage))
            }
        }
    }

    fun appendAddItemIfNeeded() {
        if (itemCount < maxImages) {
            if (getItemAt(itemCount - 1) != AddPostImage) {
                appendDatas(listOf(AddPostImage))
            }
        }
    }

    fun swapItems(from: Int, to: Int) {
        // The swap works on a copy of the current items, and refreshWithDiff applies the new
        // order.
        val newDatas = snapshotItems().toMutableList()
        val temp = newDatas[from]
        newDatas[from] = newDatas[to]
        newDatas[to] = temp
        refreshWithDiff(newDatas)
    }

    class AddImageHolder(
        private val binding: ItemCreatePostAddImageBinding,
        private val adapter: CreatePostImagesAdapter
    ) : BaseViewHolder<PostImageItem>(binding.root, adapter) {

        init {
            bindClick(binding.root)
        }
    }

    class PickedImageHolder(
        private val binding: ItemCreatePostPickedImageBinding,
        private val adapter: CreatePostImagesAdapter
    ) : BaseViewHolder<PostImageItem>(binding.root, adapter) {

        init {
            bindClick(binding.ivDelete)
            bindClick(binding.ivRetry)
            binding.ivDelete.clipToCircle()
            binding.root.clipToRoundedOutlineDp(4)
            // The observer is tied to the adapter's lifecycleOwner, not to this holder, and each
            // created holder adds its own. On each emission it looks up whatever item now sits at
            // the holder's position, so a recycled holder follows the image it currently shows.
            adapter.uploadProgressLiveData.observe(adapter.lifecycleOwner) { progressMap: Map<String, Double> ->
                val postImage = (adapter.getItemAt(absoluteAdapterPosition) as? PickedPostImage)
                val uploadId = postImage?.uploadId
                if (uploadId != null) {
                    val progress = progressMap[uploadId]
                    // An upload id with no entry in the map is drawn as progress 0.
                    bindProgress(progress?.toFloat() ?: 0f)
                }
            }
        }

        // A negative progress marks a failed upload and shows the retry button
        private fun bindProgress(progress: Float) {
            if (progress >= 0.0f) {
                binding.loadingProgressView.progress = progress
            }
            // Worked values: 0.4 sets the bar to 0.4 and shows it. 1.0 hides both the bar and
            // retry. -1 leaves the bar's last value, hides it, and shows retry.
            binding.loadingProgressView.isVisible = progress < 1.0f && progress >= 0
            binding.ivRetry.isVisible = progress < 0.0f && !binding.loadingProgressView.isVisible
        }

        override fun bindDataWithPayloads(
            data: PostImageItem,
            position: Int,
            payloads: List<Any>?
        ) {
            // getItemViewType sends only non-add items to this holder, so the cast holds for
            // picked images.
            val postImage = data as PickedPostImage
            GlideHolder.with(itemContext)
                .load(postImage.uri)
                .placeholder(R.color.common_placeholder_color)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .cacheType(CacheType.Temp)
                .into(binding.ivImage)

            // Reading the current LiveData value at bind time shows known progress right away
            // instead of waiting for the next emission.
            val progress = adapter.uploadProgressLiveData.value?.get(postImage.uploadId)
            bindProgress(progress?.toFloat() ?: 0f)
        }
    }
}
