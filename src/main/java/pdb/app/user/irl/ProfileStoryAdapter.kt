/*
 * Shows a user's story images in a list, loading each one through Glide with a loading placeholder
 * and, when enabled outside preview mode, a blurred copy behind it. Binding picks the image model,
 * sets the retry view's state from the disk cache, and starts the Glide request. That request's
 * StoryLoadListener reports each success or failure to one process-wide state flow kept in the
 * companion object. Every ViewHolder collects that flow while resumed and takes in only the event
 * whose id matches its current story. Tapping retry rebinds the row, which starts a new request.
 */
package pdb.app.user.irl

import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.glide.PdbDiskCacheFactory
import pdb.app.repo.irl.Story
import pdb.app.user.R
import pdb.app.user.databinding.ItemProfileStoryBinding
import unnamed.AppLogger
import unnamed.AppUtils
import unnamed.BlurCircleTransformation
import unnamed.CacheType
import unnamed.DensityUtils
import unnamed.EditorStoryItem
import unnamed.ErrorHandler
import unnamed.GlideCacheTypeKey
import com.bumptech.glide.signature.ObjectKey
import unnamed.GlideHolder
import unnamed.LoadState
import unnamed.StoryImageTransform
import unnamed.resolveStoryDisplayModel
import unnamed.cacheType
import unnamed.setSize

/**
 * RecyclerView adapter for a user's IRL stories.
 */
class ProfileStoryAdapter(
    var previewMode: Boolean = true,
    val blurBackground: Boolean = false,
) : BaseAdapter<EditorStoryItem>() {

    /**
     * All adapter instances share this one flow, which holds only the latest story id and state,
     * so a quick second event replaces the first before slow collectors see it.
     */
    companion object {
        private val loadStates = MutableStateFlow(StoryLoadState("", LoadState.NONE))

        fun getLoadStates(): MutableStateFlow<StoryLoadState> {
            return loadStates
        }
    }

    /**
     * Every holder observes this, so setting a value resizes the image view of every bound row at
     * once; null leaves sizes untouched.
     */
    val loadStateLiveData = MutableLiveData<Int?>(null)

    data class StoryLoadState(val id: String, val state: LoadState)

    class ViewHolder(
        val binding: ItemProfileStoryBinding,
        private val adapter: ProfileStoryAdapter
    ) : BaseViewHolder<EditorStoryItem>(binding.root, adapter) {

        // Follows the shared flow: true only after a SUCCESS event for the story this holder
        // currently shows.
        var loaded: Boolean = false

        init {
            val weakStates = WeakReference(getLoadStates())

            // Rebinding the row through notifyItemChanged runs bindDataWithPayloads again, which
            // starts a fresh Glide request for the same item.
            binding.retryableLoadingView.setOnErrorRetryClick {
                safePosition?.let { adapter.notifyItemChanged(it) }
            }

            // Collection stops below RESUMED and restarts on resume; the state flow then replays
            // its current value first, so a holder can catch up on the last event.
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    weakStates.get()?.collect {
                        // The item is looked up again for each event because a recycled holder may
                        // now show a different story than when collection began.
                        val item = adapter.getItemAt(layoutPosition)?.story?.id

                        if (item == it.id) {
                            binding.retryableLoadingView.setLoadState(it.state)
                            loaded = it.state == LoadState.SUCCESS
                        }
                    }
                }
            }

            adapter.loadStateLiveData.observe(this) {
                if (it != null) {
                    binding.ivImage.setSize(-1, it)
                }
            }
        }

        override fun bindDataWithPayloads(data: EditorStoryItem, position: Int, payloads: List<Any>?) {
            val storyDisplayModel = resolveStoryDisplayModel(data, adapter.previewMode)

            // For non-Uri models the disk cache is checked on the IO dispatcher, so a cached image
            // shows SUCCESS right away rather than a loading state; Uri models skip this check.
            if (storyDisplayModel !is Uri) {
                lifecycleScope.launch {
                    val cacheKey = PdbDiskCacheFactory.createKey(ObjectKey(storyDisplayModel), GlideCacheTypeKey.defaultKey)
                    val cached = withContext(Dispatchers.IO) {
                        PdbDiskCacheFactory.getCacheFile(cacheKey)
                    }

                    cached?.let {
                        binding.retryableLoadingView.setLoadState(LoadState.SUCCESS)
                    } ?: binding.retryableLoadingView.setLoadState(LoadState.LOADING)
                }
            }

            if (adapter.blurBackground && !adapter.previewMode) {
                // Available width for the transform, for example 1080 px minus 24 dp at density 3
                // (72 px) gives 1008 px.
                val screenWidth = AppUtils.getScreenWidth() - DensityUtils.dpToPx(24)

                // Background layer: the same model, blurred and not cropped to a circle, stored
                // under the Story cache type.
                GlideHolder.with(itemContext)
                    .asBitmap()
                    .dontAnimate()
                    .load(storyDisplayModel)
                    .transform(BlurCircleTransformation(sampling = 10, circular = false))
                    .cacheType(CacheType.Story)
                    .into(binding.backgroundImage)

                adapter.placeholderRequest2
                    .load(storyDisplayModel)
                    .transform(StoryImageTransform(screenWidth, data.story.id, storyDisplayModel as? Uri))
                    .listener(StoryLoadListener(data.story, position, WeakReference(this)))
                    .into(binding.ivImage)
            } else {
                adapter.placeholderRequest2
                    .load(storyDisplayModel)
                    .dontAnimate()
                    .listener(StoryLoadListener(data.story, position, WeakReference(this)))
                    .into(binding.ivImage)
            }

            AppLogger.debug {
                "bindStory $storyDisplayModel $this"
            }
        }
    }

    /**
     * Built once, on first use, from the adapter's context; every holder starts its image request
     * from this shared builder with the loading placeholder.
     */
    val placeholderRequest2 by lazy {
        GlideHolder.with(getContext2())
            .asBitmap()
            .cacheType(CacheType.Story)
            .placeholder(R.drawable.img_story_loading)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EditorStoryItem> {
        val binding = ItemProfileStoryBinding.inflate(requireLayoutInflater(), parent, false)

        return ViewHolder(binding, this)
    }

    /**
     * The position is captured at bind time and the holder is held weakly, so a finished load only
     * updates a row that still sits at that position.
     */
    class StoryLoadListener(
        private val story: Story,
        private val position: Int,
        private val viewHolderRef: WeakReference<ViewHolder>
    ) : RequestListener<Bitmap>
    {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            val viewHolder = viewHolderRef.get()

            AppLogger.error("onLoadFailed ${story.id} -> $model ")

            getLoadStates().value = StoryLoadState(story.id, LoadState.ERROR)

            e?.let {
                ErrorHandler.report(e, "Story")
            }

            // A recycled holder at another position is left alone, but the shared flow still gets
            // the error for this story id.
            if (position == viewHolder?.safePosition) {
                viewHolder?.binding?.retryableLoadingView?.setLoadState(LoadState.ERROR)
            }

            // Returning false lets Glide carry on with its own failure handling for the target.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            val viewHolder = viewHolderRef.get()

            AppLogger.debug {
                "onResourceReady $model $viewHolder"
            }

            getLoadStates().value = StoryLoadState(story.id, LoadState.SUCCESS)

            if (position == viewHolder?.safePosition) {
                viewHolder.binding.retryableLoadingView.setLoadState(LoadState.SUCCESS)
            }

            // Returning false lets Glide set the bitmap on the target itself.
            return false
        }
    }
}
