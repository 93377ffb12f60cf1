/*
 * Feeds a RecyclerView of group members plus add and remove action tiles, all from one list of
 * RequestWithId items. getItemViewType maps each item's runtime class to a view type, and
 * onCreateViewHolder picks the holder for that type. Each holder then binds its item or reacts to
 * taps on it. Member rows load the avatar through the adapter's placeholderRequest, mark the
 * current user's name and show a role label, while the action tiles share a dashed circular icon
 * view. DiffUtil matches items by id and redraws a row when equals reports a change.
 */
package pdb.app.chat.groups

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.chat.databinding.ItemGroupMemberBinding
import pdb.app.common.UserContext
import pdb.app.im.api.models.GroupMember
import pdb.app.wording.R as WordingR
import unnamed.AddGroupMember
import pdb.app.im.api.models.GroupRole
import unnamed.RemoveGroupMember
import unnamed.RequestWithId
import unnamed.clipToCircle
import unnamed.dp
import unnamed.getColorCompat
import unnamed.toColorStateList

class GroupMembersAdapter : BaseAsyncAdapter<RequestWithId>(
    diffCallback = object : DiffUtil.ItemCallback<RequestWithId>() {
        /**
         * Identity is the id alone, so an item whose other fields change but keeps its id is
         * treated as the same row and is rebound rather than replaced.
         */
        override fun areItemsTheSame(oldItem: RequestWithId, newItem: RequestWithId): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Relies on RequestWithId equality: a data class compares its constructor fields, and
         * other classes fall back to reference identity unless they override equals.
         */
        override fun areContentsTheSame(oldItem: RequestWithId, newItem: RequestWithId): Boolean {
            return oldItem == newItem
        }
    }
) {
    // These codes are returned by getItemViewType, and onCreateViewHolder treats any code other
    // than the add and remove ones as a member row.
    var memberViewType = 0
    val addViewType = 1
    val removeViewType = 2

    override fun getItemViewType(position: Int): Int {
        // Dispatch is on the item's class, not its position. For example, [member, member,
        // AddGroupMember] yields types 0, 0, 1. Any other RequestWithId subtype throws, so a new
        // item kind needs a branch here and in onCreateViewHolder.
        return when (val item = getItem(position)) {
            is GroupMember -> memberViewType
            is AddGroupMember -> addViewType
            is RemoveGroupMember -> removeViewType
            else -> throw RuntimeException("unsupported viewType $item")
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<RequestWithId> {
        return when (viewType) {
            // Action tiles are built in code rather than inflated, and each holder gets its own
            // ActionItemView instance.
            addViewType -> AddHolder(ActionItemView(parent.context), this)
            removeViewType -> RemoveHolder(ActionItemView(parent.context), this)
            else -> ViewHolder(ItemGroupMemberBinding.inflate(requireLayoutInflater(), parent, false), this)
        }
    }

    class ViewHolder(
        val binding: ItemGroupMemberBinding,
        val adapter: GroupMembersAdapter
    ) : BaseViewHolder<RequestWithId>(binding.root, adapter) {

        /**
         * Registers the whole row for clicks and clips the avatar to a circle once per holder
         * instead of on every bind.
         */
        init {
            bindClick(binding.root)
            binding.ivCover.clipToCircle()
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Only member items navigate, opening the user's profile on its aboutMe tab; a missing
            // user id skips navigation.
            when (val item = adapter.getItemAt(position)) {
                is GroupMember -> {
                    item.user?.id?.let {
                        Router.toUser(it, toTabId = "aboutMe")
                    }
                }
            }
        }

        override fun bindDataWithPayloads(data: RequestWithId, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            // This cast throws if a non-member item reaches this holder. getItemViewType routes
            // only GroupMember items to this holder type.
            data as GroupMember
            adapter.placeholderRequest.load(data.user.coverUrl())
                .placeholder(
                    BaseR.drawable.ic_default_avatar
                )
                .into(binding.ivCover)

            // The current user's row shows the localized "me" word in parentheses after the name,
            // as in "name (me)".
            if (UserContext.isCurrentUser(data.user.id)) {
                binding.tvName.setText("${data.user.name()} (${itemContext.getString(WordingR.string.common_me)})")
            } else {
                binding.tvName.setText(data.user.name())
            }

            // Role is compared as a string against GroupRole values. Admin shows the owner label,
            // Mod shows the moderator label, and any other role hides the label, which also clears
            // a label left visible by a recycled row.
            when (data.role) {
                GroupRole.Admin.role -> {
                    binding.tvLabel.text = itemContext.getString(WordingR.string.chat_group_onwer_role)
                    binding.tvLabel.isVisible = true
                }
                GroupRole.Mod.role -> {
                    binding.tvLabel.text = itemContext.getString(WordingR.string.chat_group_mod_role)
                    binding.tvLabel.isVisible = true
                }
                else -> {
                    binding.tvLabel.isVisible = false
                }
            }
        }
    }

    class ActionItemView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = 0
    ) : FrameLayout(context, attributeSet, style) {
        /**
         * As a property initializer, the icon is created and attached when the view is
         * constructed, so holders only need to set its drawable.
         */
        val imageView = PDBImageView(context).apply {
            setBackgroundResource(BaseR.drawable.bg_circle_dash)
            adjustViewBounds = true
            imageTintList = getColorCompat(context, BaseR.color.gray_05).toColorStateList()
            scaleType = ImageView.ScaleType.FIT_XY
            // 12dp of padding on every side leaves a 24dp icon area inside the 48dp circle.
            val iconPadding = 12.dp
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            id = View.generateViewId()
            // Inside apply the receiver is the image view, so addView resolves to the enclosing
            // FrameLayout and adds the image as its child, centered at the top with a 6dp margin.
            addView(
                this,
                LayoutParams(48.dp, 48.dp).also {
                    it.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    it.topMargin = 6.dp
                }
            )
        }
    }

    class AddHolder(
        val actionItemView: ActionItemView,
        val adapter: GroupMembersAdapter
    ) : BaseViewHolder<RequestWithId>(actionItemView, adapter) {

        /**
         * The icon is fixed per holder type, so binding needs no item data; the whole tile is
         * registered for clicks.
         */
        init {
            actionItemView.imageView.setImageResource(BaseR.drawable.ic_small_add_plus)
            actionItemView.id = View.generateViewId()
            bindClick(actionItemView)
        }

        override fun bindDataWithPayloads(
            data: RequestWithId,
            position: Int,
            payloads: List<Any>?
        ) {
            super.bindDataWithPayloads(data, position, payloads)
        }
    }

    class RemoveHolder(
        val actionItemView: ActionItemView,
        val adapter: GroupMembersAdapter
    ) : BaseViewHolder<RequestWithId>(actionItemView, adapter) {

        /**
         * Same setup as the add tile but with the minus icon; which tile was tapped is known only
         * from the holder type.
         */
        init {
            actionItemView.imageView.setImageResource(BaseR.drawable.ic_remove_minus)
            actionItemView.id = View.generateViewId()
            bindClick(actionItemView)
        }

        override fun bindDataWithPayloads(
            data: RequestWithId,
            position: Int,
            payloads: List<Any>?
        ) {
            super.bindDataWithPayloads(data, position, payloads)
        }
    }
}
