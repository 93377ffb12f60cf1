/*
 * Lists Deezer items in a picker with two row types. DeezerHeader items get an "off" row that
 * binds no data, and all other items get a row with a cover, name, artist and play control.
 * getItemViewType returns 1 for headers and 0 otherwise, and onCreateViewHolder inflates the
 * matching binding. Tapping the play control hands the item's url to the shared PlayerManager
 * player. Rows are keyed by item id.
 */
package pdb.app.fundation.music

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PlayStateView
import pdb.app.fundation.R
import pdb.app.fundation.databinding.ItemIrlPickerMusicOffBinding
import pdb.app.fundation.databinding.ItemMusicPickerBinding
import pdb.app.repo.deezer.DeezerHeader
import pdb.app.repo.deezer.DeezerItem
import unnamed.PlayerManager
import unnamed.clipToRoundedOutlineDp
import unnamed.setTextAndVisibility

class MusicPickerAdapter(
    val disableInnerClick: Boolean = false
) : BaseAdapter<DeezerItem>() {

    companion object

    class ViewHolder(
        private val binding: ItemMusicPickerBinding,
        private val adapter: MusicPickerAdapter
    ) : BaseViewHolder<DeezerItem>(binding.root, adapter) {

        init {
            binding.ivCover.clipToRoundedOutlineDp(8)
            // Both the play control and the whole row are registered, so onItemClick gets either
            // view and tells them apart by id.
            bindClick(binding.playState)
            bindClick(binding.root)
        }

        override fun onItemClick(view: View, position: Int) {
            // Base click handling runs first, for every click including the play control.
            super.onItemClick(view, position)
            if (view.id == R.id.playState) {
                // An item without a url is ignored on a play tap.
                val url = adapter.getItem(position).url ?: return
                (view as? PlayStateView)?.setSource(url)
                // If the url is the current track, resume continues it rather than restarting.
                // Otherwise play starts it from the parsed Uri.
                if (PlayerManager.player.isCurrent(url)) {
                    PlayerManager.player.resume(url)
                } else if (PlayerManager.player.isPreloaded(url)) {
                    PlayerManager.player.play(Uri.parse(url))
                } else {
                    PlayerManager.player.play(Uri.parse(url))
                }
            }
        }

        override fun bindDataWithPayloads(data: DeezerItem, position: Int, payloads: List<Any>?) {
            // Every bind reloads the cover through the adapter's shared placeholder request.
            adapter.placeholderRequest.load(data.cover).into(binding.ivCover)
            binding.tvName.text = data.musicName
            binding.tvDesc.setTextAndVisibility(data.artistName)
        }
    }

    class OffViewHolder(
        private val binding: ItemIrlPickerMusicOffBinding,
        private val adapter: MusicPickerAdapter
    ) : BaseViewHolder<DeezerItem>(binding.root, adapter) {

        init {
            binding.ivCover.clipToRoundedOutlineDp(8)
            bindClick(binding.root)
        }

        /**
         * Nothing is bound, so every header shows the same fixed layout.
         */
        override fun bindDataWithPayloads(data: DeezerItem, position: Int, payloads: List<Any>?) {
        }
    }

    /**
     * For example, a DeezerHeader at position 0 returns 1 and gets an OffViewHolder, while a plain
     * DeezerItem returns 0 and gets a ViewHolder. These values must match the check in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val data = getItem(position)
        if (data is DeezerHeader) {
            return 1
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<DeezerItem> {
        if (viewType == 1) {
            val binding =
                ItemIrlPickerMusicOffBinding.inflate(requireLayoutInflater(), parent, false)
            return OffViewHolder(binding, this)
        }
        val binding = ItemMusicPickerBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    /**
     * Items with the same id share a key.
     */
    override fun keyOf(position: Int): String = getItem(position).id
}
