/*
 * Binds weekly-leader community posts to list rows. Each row shows the author's avatar, an
 * optional first image, name, bio, a two-digit rank and the rich post content. Taps on the user
 * area, the content text and the whole row are routed through bindClick to onItemClick. A tap on
 * the user area opens the author's profile; other taps open the post.
 */
package pdb.app.profilebase.board

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ItemBoardWeeklyLeaderBinding
import pdb.app.profilebase.post.PostFeedHelper
import pdb.app.repo.community.CommunityPost
import unnamed.buildBioText
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.setTextAndVisibility
import pdb.app.repo.post.PostImage

class BoardWeeklyLeaderAdapter : BaseAdapter<CommunityPost>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CommunityPost> {
        val binding = ItemBoardWeeklyLeaderBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    class ViewHolder(
        private val binding: ItemBoardWeeklyLeaderBinding,
        private val adapter: BoardWeeklyLeaderAdapter,
    ) : BaseViewHolder<CommunityPost>(binding.root, adapter) {

        /**
         * Clipping and click binding do not depend on the item, so they are set once per holder
         * rather than on every bind.
         */
        init {
            binding.layoutPostContainer.clipToRoundedOutlineDp(8)
            binding.ivCover.clipToCircle()
            binding.userSpace.bindClick()
            // LinkMovementMethod lets link spans in the rich content respond to taps, and
            // bindClick sends other taps on this view to onItemClick.
            binding.tvPostContent.movementMethod = LinkMovementMethod.getInstance()
            binding.tvPostContent.bindClick()
            binding.root.bindClick()
        }

        override fun bindDataWithPayloads(data: CommunityPost, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            adapter.placeholderRequest.load(data.authorCoverUrl()).into(binding.ivCover)

            // Only PostImage entries count. A null list or a list with no PostImage hides ivImage,
            // so a recycled row does not show the previous item's image.
            val image = data.postImages()?.filterIsInstance<PostImage>()?.firstOrNull()
            binding.ivImage.isGone = image == null
            image?.let { image ->
                adapter.placeholderRequest
                    .load(image.safeThumbUrl)
                    .into(binding.ivImage)
            }

            binding.userView.bindUserName(data.author())
            // The plain let runs even when the author is null, so setTextAndVisibility can receive
            // null text.
            data.author()?.buildBioText(itemContext).let { text ->
                binding.tvBio.setTextAndVisibility(text)
            }
            // Rank shown with two digits, e.g. "01"
            binding.tvRank.text = (position + 1).let { if (it < 10) "0$it" else it.toString() }
            binding.tvPostContent.text = data.richContent()
        }

        override fun onItemClick(v: View, position: Int) {
            super.onItemClick(v, position)
            val item = adapter.getItem(position) as CommunityPost
            // The user area opens the profile. The content text and the row call
            // PostFeedHelper.openFeed first, then route to the post with its board id.
            if (v.id == R.id.userSpace) {
                Router.toUser(userId = item.authorUserId())
            } else {
                PostFeedHelper.openFeed(item)
                Router.toPost(id = item.postId(), boardId = item.boardId())
            }
        }
    }
}
