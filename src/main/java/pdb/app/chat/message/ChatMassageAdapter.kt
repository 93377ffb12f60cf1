/*
 * Turns a list of MessageComponents into RecyclerView rows. getItemViewType maps each item to an
 * integer type, and onCreateViewHolder maps that integer back to a view and a holder. Binding goes
 * to BaseAsyncAdapter, which diffs lists with ChatMessageDiffCallback. Message items carry their
 * own small view type numbers, and every other component takes a value counted down from
 * Int.MAX_VALUE, so the two ranges stay apart. Each holder receives the adapter itself, which
 * gives it the shared Glide requests, the view factory, the view pool and the recycle helper.
 */
package pdb.app.chat.message

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import com.google.android.material.imageview.ShapeableImageView
import pdb.app.base.R
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.banner.TwoLineActionBanner
import pdb.app.chat.databinding.ChatMessageHeaderBinding
import pdb.app.chat.databinding.ItemChatMessageLinkBinding
import pdb.app.chat.databinding.ItemChatMusicMessageBinding
import pdb.app.chat.databinding.ItemChatUserInfoCardBinding
import pdb.app.chat.databinding.ItemGroupChatInviteBinding
import pdb.app.chat.databinding.ItemLoadingOlderMoreBinding
import pdb.app.chat.databinding.ViewChatBirthYearWaringBinding
import pdb.app.chat.message.holder.AgeModerationHeader
import pdb.app.chat.message.holder.AudioMessageViewHolder
import pdb.app.chat.message.holder.ChatAwardMessageHolder
import pdb.app.chat.message.holder.ChatAwardMessageHolderView
import pdb.app.chat.message.holder.ChatHeader
import pdb.app.chat.message.holder.ChatImageViewHolder
import pdb.app.chat.message.holder.ChatLocalImageViewHolder
import pdb.app.chat.message.holder.ChatUserInfoCardViewHolder
import pdb.app.chat.message.holder.DateSeparatorViewHolder
import pdb.app.chat.message.holder.EmojiActionBannerHolder
import pdb.app.chat.message.holder.EmojiActionBannerView
import pdb.app.chat.message.holder.FooterViewHolder
import pdb.app.chat.message.holder.GroupInviteViewHolder
import pdb.app.chat.message.holder.LinkMessageViewHolder
import pdb.app.chat.message.holder.LoadHeaderView
import pdb.app.chat.message.holder.LoadHeaderViewHolder
import pdb.app.chat.message.holder.LoadingOlderMessageHolder
import pdb.app.chat.message.holder.MusicMessageViewHolder
import pdb.app.chat.message.holder.ReadTipsViewHolder
import pdb.app.chat.message.holder.RequestFooter
import pdb.app.chat.message.holder.SimpleContentView
import pdb.app.chat.message.holder.SimpleContentViewHolder
import pdb.app.chat.message.holder.TextLiner
import pdb.app.chat.message.holder.TextMessageViewHolder
import pdb.app.chat.message.holder.TwoLIneActionBannerViewHolder
import pdb.app.chat.message.holder.UnknownMessageViewHolder
import pdb.app.chat.widgets.AudioMessageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.GlideHolder
import com.bumptech.glide.RequestBuilder
import unnamed.MessageComponents
import unnamed.MessageComponents.ChatHeaderItem
import unnamed.MessageComponents.DateSeparator
import unnamed.MessageComponents.EmojiBanner
import unnamed.MessageComponents.Footer
import unnamed.MessageComponents.LoadHeader
import unnamed.MessageComponents.LocalImage
import unnamed.MessageComponents.MessageData
import unnamed.MessageComponents.ReadTips
import unnamed.MessageComponents.RequestFooterItem
import unnamed.MessageComponents.SimpleContentModel
import unnamed.MessageComponents.UserInfoCard
import unnamed.MessageViewType
import unnamed.RecycleHelper
import unnamed.ViewFactory
import kotlin.jvm.functions.Function1
import unnamed.lazyNone

public class ChatMassageAdapter
  public constructor(context: Context) : BaseAsyncAdapter<MessageComponents>(ChatMessageDiffCallback()) {
  // Callback slot with an untyped argument. It starts as null, so any code that invokes it must
  // check for null first.
  public var listener: Function1<Any?, Unit>? = null

  // Glide request shared through placeholderRequest: it shows the content background color while
  // loading and the green color if loading fails, and lets Glide choose the disk cache strategy.
  private val contentBgRequest: RequestBuilder<Drawable> by lazyNone {
        GlideHolder.with(context).asDrawable().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.color.content_bg).error(R.color.pbdgreen_01)
      }

  public override val placeholderRequest: RequestBuilder<Drawable> get() = contentBgRequest

  // Avatar request for Drawable targets, with the default avatar as placeholder.
  public val drawableAvatarRequest: RequestBuilder<Drawable> by lazyNone {
        GlideHolder.with(context).asDrawable().placeholder(R.drawable.ic_default_avatar)
      }

  // Kept apart from drawableAvatarRequest because a Glide RequestBuilder is typed to a single
  // resource class, here Bitmap.
  public val bitmapAvatarRequest: RequestBuilder<Bitmap> by lazyNone {
        GlideHolder.with(context).asBitmap().placeholder(R.drawable.ic_default_avatar)
      }

  // Pool of reusable views capped at 10. With androidx SimplePool, releasing an eleventh view is
  // refused, and acquiring from an empty pool returns null.
  public val viewHolderPool: Pools.SimplePool<View> = Pools.SimplePool<View>(10)

  // Builds views by MessageViewType. The branches below cast its result, so each type must produce
  // the class its holder expects, or a ClassCastException is thrown when the holder is created.
  public val holderFactory: ViewFactory = ViewFactory(context)

  public val recycleHelper: RecycleHelper<out BaseViewHolder<*>> = RecycleHelper<BaseViewHolder<*>>()

  // The integers here must match what getItemViewType returns. Any number without a branch, for
  // example a message view type of 6, falls to the else branch and is shown by
  // UnknownMessageViewHolder.
  public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MessageComponents> {
        var holder : BaseViewHolder<MessageComponents>
        when(viewType) {
          0 ->{
            val view = holderFactory.create(MessageViewType.TEXT_I18N) as TextLiner
            holder = TextMessageViewHolder(view, this)
          }

          1 -> {
            // Remote images and local images (Int.MAX_VALUE - 4) both use the IMAGE view; only the
            // holder class differs.
            val view = holderFactory.create(MessageViewType.IMAGE) as ShapeableImageView
            holder = ChatImageViewHolder(view, this)
          }

          2 -> {
            // Inflating against parent with attachToParent false gives the layout the parent's
            // layout params and leaves attaching to RecyclerView.
            val binding = ItemChatMessageLinkBinding.inflate(requireLayoutInflater(), parent, false)
            holder = LinkMessageViewHolder(binding, this)
          }

          3 -> {
            val view = AudioMessageView(parent.context)
            holder = AudioMessageViewHolder(view, this)
          }

          4 -> {
            val binding = ItemChatMusicMessageBinding.inflate(requireLayoutInflater(), parent, false)
            holder = MusicMessageViewHolder(binding, this)
          }

          5 -> {
            val view = holderFactory.create(MessageViewType.AWARD) as ChatAwardMessageHolderView
            holder = ChatAwardMessageHolder(view, this)
          }

          Int.MAX_VALUE -> {
            val view = holderFactory.create(MessageViewType.DATE_TEXT) as PBDTextView
            holder = DateSeparatorViewHolder(view, this)
          }

          Int.MAX_VALUE - 3 -> {
            holder = RequestFooter(PBDTextView(parent.context), this)
          }

          Int.MAX_VALUE - 4 -> {
            val view = holderFactory.create(MessageViewType.IMAGE) as ShapeableImageView
            holder = ChatLocalImageViewHolder(view, this)
          }

          Int.MAX_VALUE - 5 -> {
            val binding = ItemChatUserInfoCardBinding.inflate(requireLayoutInflater(), parent, false)
            holder = ChatUserInfoCardViewHolder(binding, this)
          }

          Int.MAX_VALUE - 6 -> {
            val binding = ChatMessageHeaderBinding.inflate(requireLayoutInflater(), parent, false)
            holder = ChatHeader(binding, this)
          }

          Int.MAX_VALUE - 8 -> {
            holder = FooterViewHolder(PBDTextView(parent.context), this)
          }

          Int.MAX_VALUE - 9 -> {
            holder = SimpleContentViewHolder(SimpleContentView(parent.context), this)
          }

          Int.MAX_VALUE - 12 -> {
            holder = EmojiActionBannerHolder(EmojiActionBannerView(parent.context), this)
          }
          Int.MAX_VALUE - 13 -> {
            holder = LoadHeaderViewHolder(LoadHeaderView(parent.context), this)
          }
          Int.MAX_VALUE - 14 -> {
            holder = ReadTipsViewHolder(PBDTextView(parent.context), this)
          }
          Int.MAX_VALUE - 11 -> {
            holder = TwoLIneActionBannerViewHolder(TwoLineActionBanner(parent.context), this)
          }
          Int.MAX_VALUE - 7 -> {
            val binding = ViewChatBirthYearWaringBinding.inflate(requireLayoutInflater(), parent, false)
            holder = AgeModerationHeader(binding, this)
          }
          Int.MAX_VALUE - 10 -> {
            val binding = ItemGroupChatInviteBinding.inflate(requireLayoutInflater(), parent, false)
            holder = GroupInviteViewHolder(binding, this)
          }
          Int.MAX_VALUE - 2 -> {
            val binding = ItemLoadingOlderMoreBinding.inflate(requireLayoutInflater(), parent, false)
            holder = LoadingOlderMessageHolder(binding, this)
          }
          else -> {
            // Fallback uses the plain TEXT view, while type 0 uses TEXT_I18N.
            val view = holderFactory.create(MessageViewType.TEXT) as PBDTextView
            holder = UnknownMessageViewHolder(view, this)
          }
        }
        return holder
      }

  public override fun onBindViewHolder(
    holder: BaseViewHolder<MessageComponents>,
    position: Int,
    payloads: MutableList<Any>,
  ) {
        // Only delegates to the base class and passes the payloads on unchanged.
        super.onBindViewHolder(holder, position, payloads)

      }

  public override fun onViewRecycled(holder: BaseViewHolder<MessageComponents>) {
        super.onViewRecycled(holder)
      }

  // Every branch except MessageData returns a fixed offset from Int.MAX_VALUE. For example, a
  // DateSeparator yields Int.MAX_VALUE and a ReadTips yields Int.MAX_VALUE - 14, which
  // onCreateViewHolder turns into DateSeparatorViewHolder and ReadTipsViewHolder. The when has no
  // else branch, so it compiles only while it covers every MessageComponents subtype. A new
  // subtype needs a branch here and a matching case in onCreateViewHolder.
  public override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when(item) {
          is MessageData -> item.viewType
          is DateSeparator -> Int.MAX_VALUE
          is RequestFooterItem -> Int.MAX_VALUE - 3
          is LocalImage -> Int.MAX_VALUE - 4
          is UserInfoCard -> Int.MAX_VALUE - 5
          is ChatHeaderItem -> Int.MAX_VALUE - 6
          is Footer -> Int.MAX_VALUE - 8
          is SimpleContentModel -> Int.MAX_VALUE - 9
          is EmojiBanner -> Int.MAX_VALUE - 12
          is LoadHeader -> Int.MAX_VALUE - 13
          is ReadTips -> Int.MAX_VALUE - 14
        }
      }

  // Rows are identified by the item's own key, not by their position.
  public override fun keyOf(position: Int): String = getItem(position).key
}
