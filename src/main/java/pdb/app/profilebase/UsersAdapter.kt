/*
 * Binds a mixed list of ordinary user rows and AI friend rows. getItemViewType sends each
 * AIFriendItem to view type 1 and every other item to type 0, and onCreateViewHolder builds the
 * matching AIViewHolder or ViewHolder for that type. The constructor flags are read during binding
 * and decide which follow, chat, online and description widgets a user row shows.
 * updateRelationState finds the row for a relation change and notifies it with payload 1, so
 * ViewHolder rebinds only its follow controls. All user rows borrow thumbnail views from one pool
 * that the adapter owns.
 */
package pdb.app.profilebase

import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import com.bumptech.glide.Glide
import pdb.app.base.R.color
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.common.UserContext
import pdb.app.fundation.databinding.ItemAiFriendsFollowBinding
import pdb.app.profilebase.databinding.ItemUserBinding
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.user.UserItem
import unnamed.AIFriendItem
import unnamed.ColorUtils2
import unnamed.DensityUtils
import unnamed.RelationChangedEvent
import unnamed.bindUserPronoun
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.hasAudioMessages
import unnamed.isOnline
import unnamed.lazyNone
import unnamed.setTextAndVisibility

class UsersAdapter(
    val showFollow: Boolean = false, val routeToUser: Boolean = true,
    val resizeCoverSize: Int? = null,
    private val enableChatEntrance: Boolean = true,
    private val bindOnlineTime: Boolean = true,
    var chatSource: String? = null,
    var onlyShowMBTI: Boolean = false,
    var disableInnerClick: Boolean = false,
    /** A followers/following list: no follow button on your own row. */
    val isFollowPage: Boolean = false,
    /** Shows the follow button as [showFollow] does. */
    private val showFollowState: Boolean = false,
    /** Rows are picked by the callback instead of opening the user. */
    val pickerMode: Boolean = false,
    /** Marks online users on the avatar itself. */
    private val needShowAvatarRing: Boolean = false,
    /** Followed users show "Following" rather than the chat button. */
    private val needShowFollowing: Boolean = false,
) : BaseAdapter<UserItem>() {
    /**
     * Uses the event's position only if the item there still has the event's userId. Otherwise it
     * searches the visible range for the first row with that id, and changes nothing if no visible
     * row matches.
     */
    fun updateRelationState(event: RelationChangedEvent) {
        val inPositionItem = getItemAt(event.position) as? UserItem
        if (inPositionItem?.id != event.userId) {
            getVisibleRange().firstOrNull {
                (getItemAt(it) as? UserItem)?.id == event.userId
            }?.let { visibleIndex ->
                getItem(visibleIndex).updateRelationState(event.relationState, null)
                // Payload 1 makes ViewHolder.bindDataWithPayloads return right after the follow
                // widgets, so cover, name and description are not rebound.
                notifyItemChanged(visibleIndex, 1)
            }
        } else {
            getItem(event.position).updateRelationState(event.relationState, null)
            notifyItemChanged(event.position, 1)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // These numbers must match the viewType check in onCreateViewHolder, because AIViewHolder
        // casts every item it binds to AIFriendItem.
        return if (getItem(position) is AIFriendItem) 1 else 0
    }

    class ViewHolder(
        private val binding: ItemUserBinding, private val usersAdapter: UsersAdapter
    ) : BaseViewHolder<UserItem>(binding.root, usersAdapter) {

        init {
            bindClick(binding.root)
            bindClick(binding.userStateView)
            bindClick(binding.ivChat)
            bindClick(binding.ivFollowChatState)

            binding.tvDesc.clipToRoundedOutlineDp(3)
            // Sets the cover to a square of resizeCoverSize pixels once, when the holder is built;
            // with null the layout size from the XML stays.
            usersAdapter.resizeCoverSize?.let { resizeCover->
                binding.ivCover.updateLayoutParams<ViewGroup.LayoutParams> {
                    this.width = resizeCover
                    this.height = resizeCover
                }
            }
        }

        override fun onItemClick(view: View, position: Int) {
            if (view.id == R.id.layoutItemUser) {
                // Picker rows, and adapters with routeToUser off, do not open a profile; an item
                // with a null id also returns without routing.
                if(!usersAdapter.routeToUser || usersAdapter.pickerMode) return

                val item = usersAdapter.getItem(position)
                Router.toUser(item.id ?: return)
            }
        }

        override fun bindDataWithPayloads(
            data: UserItem,
            position: Int,
            payloads: List<Any>?
        ) {
            val isEnemy = UserContext.isEnemy(data.id)
            // For enemies, or when inner clicks are disabled, both follow widgets get "enemies" as
            // the prior status instead of the item's block status.
            val preFollowStatus = if (isEnemy || usersAdapter.disableInnerClick) "enemies" else data.blockStatus()
            // Either the separate state view and chat icon are used, or the combined
            // ivFollowChatState widget, whose branch hides the other two. The first branch never
            // touches ivFollowChatState.
            if ((usersAdapter.showFollow || usersAdapter.showFollowState) && !usersAdapter.disableInnerClick) {
                // Hidden for enemies, and on a follow page for the signed-in user's own row.
                binding.userStateView.isGone = isEnemy || (usersAdapter.isFollowPage && UserContext.isMe(data.id))
                binding.userStateView.updateStatus(
                    data.followStatus().orEmpty(),
                    preFollowStatus.orEmpty()
                )
                binding.ivChat.isVisible = data.showChatIcon() && usersAdapter.enableChatEntrance && !isEnemy
            } else {
                // The chat option is offered only when the item allows chat and needShowFollowing
                // is off.
                binding.ivFollowChatState.followingShowChat = data.showChatIcon() && !usersAdapter.needShowFollowing
                binding.ivFollowChatState.updateFollowState(
                    data.followStatus().orEmpty(),
                    preFollowStatus.orEmpty()
                )
                binding.userStateView.isGone = true
                binding.ivChat.isGone = true
            }
            // Payload 1 only refreshes the follow state
            if (payloads?.firstOrNull() == 1) return

            // Clears the pronoun first, so a recycled row does not keep the previous user's
            // pronoun.
            binding.tvMBTI.textView.bindUserPronoun(null)

            // The compatibility type is passed only when its shown flag is true; a null flag
            // counts as false, so the type becomes null.
            binding.tvMBTI.setPronounText(
                data.compatibilityRelation()?.type?.takeIf { data.compatibilityRelation()?.shown?:false },
                data.compatibilityRelation()?.link
            )
            // onlyShowMBTI narrows the label to the MBTI value; otherwise the full personalities
            // text is used.
            binding.tvMBTI.setTextEmptyGone(
                if(usersAdapter.onlyShowMBTI)
                    data.mbti()
                else
                    data.personalities()
            )

            // This load overrides the gray color placeholder in requestManager with the default
            // avatar drawable.
            requestManager.load(data.coverUrl()).placeholder(pdb.app.base.R.drawable.ic_default_avatar)
                .into(binding.ivCover.cover)
            binding.ivCover.hasVoice = data.hasAudioMessages()
            // Written only when the flag is on, so with the flag off the view's online value is
            // never set here.
            if (usersAdapter.needShowAvatarRing) binding.ivCover.online = data.isOnline()
            binding.tvName.bindUserName(data)
            // With bindOnlineTime off, viewOnline keeps whatever visibility the layout gave it.
            if (usersAdapter.bindOnlineTime) {
                binding.viewOnline.visibility = if (data.isOnline()) View.VISIBLE else View.GONE
            }
            // Thumbnail views come from the adapter's shared pool and go back to it when
            // showImages releases them; non-PDBImageView views are not pooled.
            binding.imagesContainer.showImages(
                data.latestPostImages(), usersAdapter.placeholderRequest,
                { usersAdapter.imageViewPool.acquire() },
                { view -> (view as? PDBImageView)?.let { usersAdapter.imageViewPool.release(it) } })
            // Three styles: no behaviour or an empty prompt shows the bio in gray with zero left
            // padding; a common prompt shows green text on a 5% alpha green tint with 4dp left
            // padding; any other prompt shows gray text with no background. Each path resets
            // background, color and padding because holders are reused.
            data.behaviour()?.let { behaviour->
                if (behaviour.prompt.isNullOrEmpty()) {
                    binding.tvDesc.setTextAndVisibility(data.bio())
                    binding.tvDesc.background = null
                    binding.tvDesc.setTextColor(
                        itemContext.getColorCompat(
                            pdb.app.base.R.color.gray_04
                        )
                    )
                    binding.tvDesc.setPadding(
                        0,
                        binding.tvDesc.paddingTop,
                        binding.tvDesc.paddingRight,
                        binding.tvDesc.paddingBottom,
                    )
                } else {
                    binding.tvDesc.setTextAndVisibility(behaviour.prompt)

                    // A null isCommon is treated like false.
                    if (behaviour.isCommon == true) {
                        binding.tvDesc.setBackgroundColor(
                            ColorUtils2.withAlpha(
                                itemContext.getColorCompat(pdb.app.base.R.color.pbdgreen_04),
                                0.05f
                            )
                        )
                        binding.tvDesc.setTextColor(
                            itemContext.getColorCompat(
                                pdb.app.base.R.color.pbdgreen_05
                            )
                        )
                        binding.tvDesc.updatePadding(
                            left = DensityUtils.dp(4)
                        )
                    } else {
                        binding.tvDesc.background = null
                        binding.tvDesc.setTextColor(
                            itemContext.getColorCompat(
                                pdb.app.base.R.color.gray_04
                            )
                        )
                        binding.tvDesc.setPadding(
                            0,
                            binding.tvDesc.paddingTop,
                            binding.tvDesc.paddingRight,
                            binding.tvDesc.paddingBottom,
                        )
                    }
                }
            } ?: kotlin.run {
                binding.tvDesc.setTextAndVisibility(data.bio())
                binding.tvDesc.background = null
                binding.tvDesc.setTextColor(
                    itemContext.getColorCompat(
                        pdb.app.base.R.color.gray_04
                    )
                )
                binding.tvDesc.setPadding(
                    0,
                    binding.tvDesc.paddingTop,
                    binding.tvDesc.paddingRight,
                    binding.tvDesc.paddingBottom,
                )
            }
        }

        /**
         * Built on first use and kept for the holder's lifetime, with a gray color placeholder as
         * the default for its loads.
         */
        val requestManager by lazyNone {
            Glide.with(binding.root).asDrawable()
                .placeholder(color.gray_03)
        }

    }
    /**
     * Shared by all ViewHolders of this adapter; SimplePool keeps at most 10 released views, and
     * acquire returns null when it is empty.
     */
    private val imageViewPool = Pools.SimplePool<PDBImageView>(10)

    /**
     * Holder for view type 1, which shows an AI friend's cover, name and language.
     */
    class AIViewHolder(val binding: ItemAiFriendsFollowBinding,
                       private val usersAdapter: UsersAdapter) :
        BaseViewHolder<UserItem>(binding.root, usersAdapter){
        init {
            // Clips the cover and the follow control to circles once, at creation, not on each
            // bind.
            binding.ivCover.clipToCircle()
            bindClick(binding.root)
            binding.followLayout.clipToCircle()
        }

        override fun bindDataWithPayloads(data: UserItem,
                                 position: Int,
                                 payloads: List<Any>?) {
            // The cast relies on getItemViewType sending only AIFriendItem rows to this holder.
            val data = data as AIFriendItem
            // The follow control is shown only while inner clicks are enabled.
            binding.followLayout.isVisible = !usersAdapter.disableInnerClick
            // Uses the adapter's placeholderRequest instead of a per-holder request manager.
            usersAdapter.placeholderRequest.load(data.coverURL).into(binding.ivCover.cover)
            binding.name.text = data.name
            // With a null language, setTextAndVisibility receives null for the description.
            binding.tvDesc.setTextAndVisibility(
                data.language?.name)

        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view,position)
            // A click on any other view opens the AI friend, but only when the item at that
            // position is an AIFriendBean.
            when (view.id) {
                pdb.app.fundation.R.id.followLayout->{
                }
                else->{
                    (usersAdapter.getItemAt(position) as? AIFriendBean)?.let {
                        Router.toAIFriend(it.id)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<UserItem> {
        // Type 1 comes from getItemViewType for AIFriendItem rows; every other type gets the user
        // row layout.
        if(viewType==1) {
            return AIViewHolder(ItemAiFriendsFollowBinding.inflate(
                requireLayoutInflater(),parent,false),this)
        } else {
            return ViewHolder(
                binding = ItemUserBinding.inflate(
                    requireLayoutInflater(), parent, false
                ),
                this
            )
        }
    }

    companion object

}
