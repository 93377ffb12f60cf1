/*
 * Feeds a RecyclerView of search top results by turning each ResultItem into an integer view type
 * and building the matching view holder for it. getItemViewType takes viewHolderType from
 * RecommendedProfile items and type from TopCell items, and onCreateViewHolder maps that number to
 * a holder class. The grouped profile and profile-list holders each own an inner adapter and pass
 * its item clicks on to this adapter's callback, so one listener receives clicks from nested rows
 * too. The noProfileBg flag is read only while holders are being built, where it removes or keeps
 * row backgrounds.
 */
package pdb.app.search.result.top

import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.databinding.ItemCommonActionButtonBinding
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.EmptyFooterViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.ProfileCPViewHolder
import pdb.app.profilebase.ProfileListViewHolder
import pdb.app.profilebase.ProfileListsAdapter
import pdb.app.profilebase.databinding.ItemProfileListsBinding
import pdb.app.profilebase.profile.ProfileCardView
import pdb.app.search.databinding.ItemSearchRecommendKeywordBinding
import pdb.app.search.databinding.ItemSearchTopResultProfileListBinding
import unnamed.AppLogger
import unnamed.BoardState
import unnamed.LabelCell
import unnamed.RecommendedProfile
import unnamed.OnItemClickListener
import unnamed.RecommendedKeyword
import unnamed.ResultItem
import unnamed.TabItem
import unnamed.TopBoard
import unnamed.TopCell
import unnamed.TopProfileLists
import unnamed.TopProfiles
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.lazyNone

/**
 * onViewAllBoardsClick is handed to a type 10 view only when that view is created, so views that
 * already exist keep the value they were given.
 */
@StabilityInferred(parameters = 0)
class TopResultAdapter(
  val noProfileBg: Boolean = false,
  private var onViewAllBoardsClick: (() -> Unit)? = null
) : BaseAdapter<ResultItem>() {
  @StabilityInferred(parameters = 0)
  class ProfileHolder(
    val binding: ItemSearchTopResultProfileListBinding,
    val ownerAdapter: TopResultAdapter
  ) : BaseViewHolder<ResultItem>(binding.root, ownerAdapter) {
    /**
     * Each holder creates its inner adapter once, on first access, and keeps it across every
     * rebind.
     */
    val profileAdapter by lazyNone { ProfileAdapter(12.dp) }

    init {
      binding.root.clipToRoundedOutlineDp(8)
      binding.list.layoutManager = LinearLayoutManager(binding.root.context)

      // The callback is null until the first bindData sets it, so a click on viewMore before
      // binding does nothing. After binding, the click is reported as position 0 of the inner
      // adapter.
      binding.viewMore.setOnClickListener {
        profileAdapter.callback?.onItemClick(profileAdapter, it, 0)
      }

      if (ownerAdapter.noProfileBg) {
        binding.root.background = null
      }
    }

    override fun bindData(data: ResultItem, position: Int) {
      binding.title.text = itemView.context.getString(pdb.app.wording.R.string.common_profiles)
      // The inner adapter and its forwarding callback are attached only on the first bind. A
      // recycled holder only swaps its items.
      if (binding.list.adapter != profileAdapter) {
        binding.list.adapter = profileAdapter
        profileAdapter.callback = object : OnItemClickListener {
          override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            // The inner adapter, not this one, is passed as the adapter argument, so the shared
            // listener can tell nested clicks from top-level ones.
            ownerAdapter.callback?.onItemClick(adapter, view, position)
          }
        }
      }
      // The cast throws if the item is not TopProfiles, and filterIsInstance drops any entry that
      // is not a ResultItem.
      profileAdapter.replaceAll((data as TopProfiles).profiles.filterIsInstance<ResultItem>())
    }
  }

  @StabilityInferred(parameters = 0)
  class ProfileListHolder(
    val binding: ItemSearchTopResultProfileListBinding,
    val ownerAdapter: TopResultAdapter
  ) : BaseViewHolder<ResultItem>(binding.root, ownerAdapter) {
    val profileListsAdapter by lazyNone { ProfileListsAdapter() }

    init {
      binding.root.clipToRoundedOutlineDp(8)
      binding.list.layoutManager = LinearLayoutManager(binding.root.context)

      binding.viewMore.setOnClickListener {
        profileListsAdapter.callback?.onItemClick(profileListsAdapter, it, 0)
      }

      if (ownerAdapter.noProfileBg) {
        binding.root.background = null
      }
    }

    override fun bindData(data: ResultItem, position: Int) {
      binding.title.text = itemView.context.getString(pdb.app.wording.R.string.common_profile_lists)
      if (binding.list.adapter != profileListsAdapter) {
        binding.list.adapter = profileListsAdapter
        profileListsAdapter.callback = object : OnItemClickListener {
          override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            ownerAdapter.callback?.onItemClick(adapter, view, position)
          }
        }
      }
      // This does the same as ProfileHolder, but it needs TopProfileLists and fills a
      // ProfileListsAdapter.
      profileListsAdapter.replaceAll((data as TopProfileLists).profileLists.filterIsInstance<ResultItem>())
    }
  }

  @StabilityInferred(parameters = 0)
  class KeywordViewHolder(
    val binding: ItemSearchRecommendKeywordBinding,
    adapter: TopResultAdapter
  ) : BaseViewHolder<ResultItem>(binding.root, adapter) {
    override fun bindData(data: ResultItem, position: Int) {
      val item = data as RecommendedKeyword
      bindClick(binding.layoutRecommend)
      binding.keyword.text = item.keyword
    }
  }

  @StabilityInferred(parameters = 0)
  class BoardViewHolder(
    val searchView: BoardSearchView,
    adapter: TopResultAdapter,
  ) : BaseViewHolder<ResultItem>(searchView, adapter) {
    override fun bindDataWithPayloads(data: ResultItem, position: Int, payloads: List<Any>?) {
      super.bindDataWithPayloads(data, position, payloads)

      // If the item is not a TopBoard or it has no board, the method returns early and leaves
      // state unchanged, so a recycled view keeps showing the board it had before.
      searchView.state.value = (data as? TopBoard)?.board?.let {
        BoardState(it, true)
      } ?: return
    }
  }

  override fun getItemViewType(position: Int): Int {
    val item = getItemAt(position)
    // A missing item is only logged here; the cast below then throws, with the position and size
    // already in the log.
    if (item == null) {
      AppLogger.e(msg = "TopResultAdapter:pos=$position, size = ${snapshotItems().size}")
    }
    // RecommendedProfile is checked first and its viewHolderType is used. Any other item must be a
    // TopCell, or the cast throws.
    return (item as? RecommendedProfile)?.viewHolderType ?: (item as TopCell).type
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BaseViewHolder<ResultItem> {
    // Types 3 and 4 share TabViewHolder, which picks its text from TabItem.type. Int.MAX_VALUE is
    // the section label. Any number not listed here throws.
    return when (viewType) {
      3, 4 -> TabViewHolder(
        ItemCommonActionButtonBinding.inflate(requireLayoutInflater(), parent, false),
        this
      )

      Int.MAX_VALUE -> LabelViewHolder(
        PBDTextView(parent.context),
        this
      )

      5 -> {
        val binding = ItemProfileListsBinding.inflate(requireLayoutInflater(), parent, false)
        // Type 5 removes the background from the inflated layout, while type 6 passes the reversed
        // flag into ProfileCPViewHolder.
        if (noProfileBg) {
          binding.root.background = null
        }
        ProfileListViewHolder(binding, this)
      }

      6 -> ProfileCPViewHolder(ProfileCardView(parent.context), this, !noProfileBg, 12.dp)

      2 -> ProfileHolder(
        ItemSearchTopResultProfileListBinding.inflate(requireLayoutInflater(), parent, false),
        this
      )

      1 -> ProfileListHolder(
        ItemSearchTopResultProfileListBinding.inflate(requireLayoutInflater(), parent, false),
        this
      )

      7 -> KeywordViewHolder(
        ItemSearchRecommendKeywordBinding.inflate(requireLayoutInflater(), parent, false),
        this
      )

      8 -> EmptyFooterViewHolder(parent.context, this)

      9 -> BoardViewHolder(BoardSearchView(parent.context), this)

      10 -> {
        val view = BoardsSearchView(parent.context)
        view.onViewAllBoardsClick = onViewAllBoardsClick
        BoardsViewHolder(view, this)
      }

      else -> throw RuntimeException("unsupported viewType[$viewType]")
    }
  }

  @StabilityInferred(parameters = 0)
  class LabelViewHolder(
    val textView: PBDTextView,
    val ownerAdapter: TopResultAdapter
  ) : BaseViewHolder<ResultItem>(textView, ownerAdapter) {
    init {
      // The label view is built in code rather than inflated, so RecyclerView layout params are
      // set here: full width and wrapped height.
      textView.run {
        setTextSize(14f)
        setFontWeight(500)
        layoutParams = RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setBackgroundResource(pdb.app.base.R.color.window_bg)
        // This sets the left, top and bottom padding and keeps the view's current right padding.
        setPadding(dpToPx(12), dpToPx(16), paddingRight, dpToPx(8))
        setTextColor(itemContext.getColorCompat(pdb.app.base.R.color.gray_04))
      }
    }

    override fun bindDataWithPayloads(data: ResultItem, position: Int, payloads: List<Any>?) {
      super.bindDataWithPayloads(data, position, payloads)
      // The local name hides the parameter. Any item that is not a LabelCell throws here.
      val data = data as LabelCell
      textView.text = data.content
    }
  }

  @StabilityInferred(parameters = 0)
  class TabViewHolder(
    val binding: ItemCommonActionButtonBinding,
    adapter: TopResultAdapter,
  ) : BaseViewHolder<ResultItem>(binding.root, adapter) {
    override fun bindData(data: ResultItem, position: Int) {
      // Type 3 gets the boards text, type 4 gets the users text, and any other type leaves the
      // button blank.
      binding.root.textView.text = when ((data as TabItem).type) {
        3 -> {
          itemView.context.getString(pdb.app.wording.R.string.search_show_result_on_boards)
        }

        4 -> {
          itemView.context.getString(pdb.app.wording.R.string.search_show_result_on_users)
        }

        else -> {
          ""
        }
      }

      // The root click is bound again on every bind, not once in init.
      bindClick(binding.root)
    }
  }
}
