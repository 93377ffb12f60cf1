/*
 * Shows a list of profile visitors in a RecyclerView, diffing rows by user id and by full value
 * equality. Each row created here is a Compose cell: its holder writes the bound Visitor into a
 * MutableState, and the cell recomposes from that state. The XML-based ViewHolder binds the same
 * data into a classic layout. Both holders read the adapter's shared blurred flag, routeToUser
 * switch, image view pool and lazy cover request, and they read them at bind or click time.
 */
package pdb.app.profilebase

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import androidx.core.util.Pools
import androidx.recyclerview.widget.DiffUtil
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.profilebase.databinding.ItemUserVisitBinding
import pdb.app.repo.user.Visitor
import pdb.app.wording.R.string
import unnamed.DateFormatter
import unnamed.GlideHolder
import unnamed.IconSpan
import com.bumptech.glide.RequestBuilder
import unnamed.ValuePair
import unnamed.VisitorItemCell
import unnamed.dpToPx
import unnamed.formatCount
import unnamed.getColorCompat
import unnamed.hasAudioMessages
import unnamed.isOnline
import unnamed.resetPronoun
import unnamed.setTextAndVisibility
import unnamed.withAlpha

/**
 * routeToUser enables opening a profile on click, and bindOnlineTime enables updating the online
 * indicator in the XML holder.
 */
class UsersVisitAdapter @JvmOverloads constructor(val routeToUser: Boolean = true,
                                                  private val resizeCoverSize: Int? = null,
                                                  private val bindOnlineTime: Boolean = false
)
    : BaseAsyncAdapter<Visitor>(object : DiffUtil.ItemCallback<Visitor>() {
    /**
     * Equal user ids mean the same row even when other fields differ, so DiffUtil reports a change
     * rather than a removal plus an insertion.
     */
    override fun areItemsTheSame(oldItem: Visitor, newItem: Visitor): Boolean {
        return oldItem.user.id == newItem.user.id
    }

    override fun areContentsTheSame(oldItem: Visitor, newItem: Visitor): Boolean {
        // This depends on Visitor's equals: a row rebinds only when that comparison finds a
        // difference.
        return oldItem == newItem
    }
}) {
    companion object

    // While blurred, visitors are shown behind blur overlays and can't be opened
    private var blurred: Boolean = false

    // Recycles the image views of the post images row
    private val viewPool = Pools.SimplePool<PDBImageView>(10)
    // The Glide builder is created on first read of coverRequest and then reused for the post
    // images of every row.
    private val coverRequestLazy = lazy {
        GlideHolder
                .with(getContext2())
                .asDrawable()
                .placeholder(color.common_placeholder_color)
    }

    val coverRequest by coverRequestLazy

    // Every row gets the Compose cell. The XML ViewHolder is never created by this method.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Visitor> {
        return CPViewHolder(UsersVisitCell(getContext2()), this)
    }

    class CPViewHolder(private val cell: UsersVisitCell,
                       val adapter: UsersVisitAdapter) : BaseViewHolder<Visitor>(cell, adapter) {

        /**
         * The listener is set once per holder, but it reads the adapter's flags on each click, so
         * a later change to blurred takes effect without a rebind.
         */
        init {
            cell.onClick = {
                if (adapter.routeToUser && !adapter.blurred) {
                    Router.toUser(it.user.id)
                }
            }
        }

        /**
         * Writing the state is what triggers the cell to recompose with the new visitor.
         */
        override fun bindDataWithPayloads(data: Visitor, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            cell.state.value = data
        }
    }

    class UsersVisitCell @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
            : AbstractComposeView(context, attrs, defStyleAttr) {
        /**
         * This stays null until the first bind.
         */
        var state: MutableState<Visitor?> = mutableStateOf(null)
        var onClick: (Visitor) -> Unit = {}

        @Composable
        override fun Content() {
            // While no visitor has been bound, the cell draws nothing.
            val item = state.value ?: return
            VisitorItemCell(visitor = item, isPro = item.isPro, isDate = item.isDate) {
                onClick(item)
            }
        }
    }

    // Binds the XML item layout. Its lateinit requestManagerLazy must be set before any bind, or
    // access throws.
    class ViewHolder protected constructor(private val binding: ItemUserVisitBinding,
                                           private val adapter: UsersVisitAdapter) : BaseViewHolder<Visitor>(binding.root, adapter) {

        private lateinit var requestManagerLazy: Lazy<RequestBuilder<Drawable>>

        /**
         * Only clicks on layoutItemUser navigate. The item is looked up by position at click time.
         */
        override fun onItemClick(v: View, position: Int) {
            if (v.id == R.id.layoutItemUser && adapter.routeToUser && !adapter.blurred) {
                val item = adapter.getItem(position)
                Router.toUser(item.user.id)
            }
        }

        override fun bindDataWithPayloads(data: Visitor, position: Int, payloads: List<Any>?) {
            val user = data.user
            // A missing visit count is treated as one visit. For example, null gives 1, so blurred
            // mode shows the one-time text.
            val visitCount = data.visitTimes?.toInt() ?: 1
            binding.tvName.bindUserName(user)
            val blurredMode = adapter.blurred
            if (blurredMode) {
                // For example, visitTimes 3 selects the "visited x times" string, formatted with
                // 3.
                if (visitCount > 1) {
                    // These assignments run after bindUserName, so they replace any name text set
                    // there.
                    binding.tvName.setText(itemContext.getString(string.user_visited_x_times, visitCount))
                } else {
                    binding.tvName.setText(itemContext.getString(string.user_visited_one_time))
                }
                binding.tvVisitor.visibility = View.GONE
            } else {
                // When not blurred, the username replaces the bound name, and the visit count is
                // shown as plain digits, for example 5 gives "5".
                binding.tvName.setText(data.user.username)
                binding.tvVisitor.setTextAndVisibility(visitCount.toString())
            }

            binding.tvMBTI.run {
                resetPronoun()
                // The tag is passed only when the relation's shown flag is true. The deeplink is
                // dropped while blurred, so the tag cannot lead anywhere.
                val mbtiRaw = user.compatibilityRelation()?.type
                val eqTag = if (user.compatibilityRelation()?.shown == true) {
                    mbtiRaw
                } else {
                    null
                }
                val deeplink = if (adapter.blurred) null else user.compatibilityRelation()?.link
                setPronounText(eqTag, deeplink)
                setTextEmptyGone(user.mbti())
            }
            binding.coverBlur.visibility = if (blurredMode) View.VISIBLE else View.GONE
            binding.imagesBlur.visibility = if (blurredMode) View.VISIBLE else View.GONE

            // imageRequests reads requestManagerLazy, so this line throws if that field was never
            // assigned.
            imageRequests
                    .load(user.coverUrl())
                    .placeholder(drawable.ic_default_avatar)
                    .into(binding.userCover.cover)

            binding.userCover.hasVoice = user.hasAudioMessages
            // When bindOnlineTime is false, the indicator's visibility is left as it was.
            if (adapter.bindOnlineTime) {
                binding.viewOnline.visibility = if (data.user.isOnline()) View.VISIBLE else View.GONE
            }
            // Image views are borrowed from the adapter's shared pool, which holds up to 10, and
            // are handed back when released. Only PDBImageView instances go back into the pool.
            binding.imagesContainer.showImages(user.latestPostImages(), adapter.coverRequest, {
                adapter.viewPool.acquire()
            }, {
                if (it is PDBImageView) {
                    adapter.viewPool.release(it)
                }
            })

            val behaviour = data.user.behaviour()
            // With no prompt, the description shows the visit date. In blurred mode that date is
            // preceded by a footprint icon, the visit count and a clock icon. Note that this count
            // falls back to 0, not 1 as in the name.
            if (behaviour?.prompt.isNullOrEmpty()) {
                val add = PBDTextView.SafeSpannableStringBuilder {}
                if (adapter.blurred) {
                    val dot = IconSpan(itemContext, drawable.ic_foot_script,
                            ValuePair(12.dpToPx(), 12.dpToPx()),
                            itemContext.getColorCompat(color.gray_04))
                    // A single space carries the icon span so the drawable has a character to
                    // replace.
                    add.append(" ", dot, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    add.append(" ")
                    add.append((data.visitTimes ?: 0L).formatCount())
                    add.append("   ")
                    val clock = IconSpan(itemContext, drawable.ic_clock,
                            tint = itemContext.getColorCompat(color.gray_04))
                    add.append(" ", clock, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    add.append(" ")
                }
                add.append(DateFormatter.format(data.visitDate ?: 0L))
                // Copying into SpannedString keeps the icon spans and fixes the text.
                binding.tvDesc.text = SpannedString(add)
                binding.tvDesc.background = null
                binding.tvDesc.setTextColor(itemContext.getColorCompat(color.gray_04))
                // Color, background and left padding are reset because a recycled view may still
                // carry the green styling from the common-behaviour branch.
                binding.tvDesc.setPadding(0, binding.tvDesc.paddingTop, binding.tvDesc.paddingRight, binding.tvDesc.paddingBottom)
            } else {
                binding.tvDesc.setTextAndVisibility(behaviour?.prompt)
                // A common behaviour gets a green background at 5% alpha, green text and 4dp of
                // left padding. Every other branch resets these to neutral.
                if (true == data.user.behaviour()?.isCommon) {
                    binding.tvDesc.setBackgroundColor(itemContext
                            .getColorCompat(color.pbdgreen_04).withAlpha(0.05f))
                    binding.tvDesc.setTextColor(itemContext.getColorCompat(color.pbdgreen_05))
                    binding.tvDesc.setPadding(4.dpToPx(), binding.tvDesc.paddingTop, binding.tvDesc.paddingRight, binding.tvDesc.paddingBottom)
                } else {
                    binding.tvDesc.background = null
                    binding.tvDesc.setTextColor(itemContext.getColorCompat(color.gray_04))
                    binding.tvDesc.setPadding(0, binding.tvDesc.paddingTop, binding.tvDesc.paddingRight, binding.tvDesc.paddingBottom)
                }
            }
        }

        private val imageRequests: RequestBuilder<Drawable>
            get() = requestManagerLazy.value
    }

    // This gives outside code read-only access to the blur flag.
    val isBlurred: Boolean
        get() = blurred
}
