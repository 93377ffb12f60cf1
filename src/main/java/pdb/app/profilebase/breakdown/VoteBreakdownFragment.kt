/*
 * Shows a profile's vote breakdown as grouped rows in a list, with the total vote count drawn one
 * digit per label. onViewCreated first applies an empty breakdown and then loads the profile, from
 * cache or the network, passing its breakdowns to applyBreakdown. applyBreakdown builds the groups
 * off the main thread and hands them to the adapter. Enneagram, Instinctual Variant and Tritype
 * rows are merged into one group placed second. The vote button, and a guide bubble shown once per
 * user, open the vote editing screen from profile data held in a shared ProfileShareState.
 */
package pdb.app.profilebase.breakdown

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.FooterEndAdapter
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.UserContext
import pdb.app.profilebase.ProfileShareState
import pdb.app.profilebase.analysis.AnalysisVoteEditMainFragment
import pdb.app.profilebase.databinding.FragmentVoteBreakDownBinding
import pdb.app.repo.profile.VoteBreakdown
import unnamed.AppPreferences
import unnamed.BreakdownRow
import unnamed.HeaderRow
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ProfileAiFriendsRepo
import unnamed.PullDimens
import unnamed.RoundedGradientDrawable
import unnamed.StatusBarHelper
import unnamed.VoteRow
import unnamed.ViewBindingProperty
import unnamed.clipToRoundedOutlineDp
import unnamed.commitFragment
import unnamed.dp
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.getColorCompat
import unnamed.isDarkMode
import unnamed.isError
import unnamed.mapTo
import unnamed.removeFromParent
import unnamed.withAlpha
import pdb.app.profilebase.R as ProfileR
import pdb.app.wording.R as WordingR

class VoteBreakdownFragment : BaseUserNoStateFragment<VoteBreakdownViewModel>(
  ProfileR.layout.fragment_vote_break_down,
  vm = VoteBreakdownViewModel::class.java
), View.OnClickListener, OnItemClickListener {
  /**
   * When the root is a StateLayout, binds against its content view, falling back to the root
   * itself if no content view is found.
   */
  private val binding by ViewBindingProperty { fragment: Fragment ->
    val requireView = fragment.requireView()
    if (requireView is StateLayout) {
      FragmentVoteBreakDownBinding.bind(requireView.findContentView() ?: fragment.requireView())
    } else {
      FragmentVoteBreakDownBinding.bind(fragment.requireView())
    }
  }
  private val breakdownAdapter = BreakdownAdapter()

  override fun onBackPressed() {
    parentFragmentManager.popBackStack()
  }

  override fun onKeyboardChanged(px: Int, isShown: Boolean) {
    super.onKeyboardChanged(px, isShown)
    // The binding needs the view, so keyboard changes arriving without one are ignored; the vote
    // button is lifted by the keyboard height in pixels.
    if (view != null) {
      binding.ivAdVote.translationY = -px.toFloat()
    }
  }

  override fun onVisibilityChanged(visible: Boolean) {
    // Only on becoming visible is the status bar set to match the activity's dark mode.
    if (visible) {
      activity?.let {
        StatusBarHelper.applyDarkMode(it, it.isDarkMode())
      }
    }
  }

  private suspend fun applyBreakdown(breakdown: List<VoteBreakdown>) {
    // Rows are built on the default dispatcher and only the finished list touches the adapter and
    // views; breakdown entries with no items add neither a group nor votes to the total.
    val (total, breakdownGroups) = withContext(Dispatchers.Default) {
      var total = 0
      val newData = mutableListOf<BreakdownGroup>()
      val personalityType = mutableListOf<BreakdownRow>()
      breakdown.forEach { it ->
        if (it.breakdown.isEmpty()) return@forEach
        var size = 0
        val rows = mutableListOf<BreakdownRow>()
        val votes = mutableListOf<MyVoteItem>()
        it.breakdown.forEach {
          // size sums the counts, so counts 6, 3 and 1 give a size of 10 for the header.
          size += it.count
          votes.add(MyVoteItem(it.personality, it.count))
        }
        // cptSize is the first entry's count and wingSize the second's, 0 when absent; each
        // progress is count over the first count, so 6, 3, 1 give 1.0, 0.5 and about 0.17.
        val cptSize = votes.getOrNull(0)?.count ?: 0
        val wingSize = votes.getOrNull(1)?.count ?: 0
        votes.forEach {
          it.progress = it.count.toFloat().div(cptSize)
        }
        rows += object : HeaderRow {
          // changeMode(...) sets collapse, which isSelected reports, while updateCollapse(...)
          // sets changeMode, which isCollapse reports.
          var collapse = false
          var changeMode = false
          override val name: String
            get() = it.system
          override val count: Int
            get() = size
          override val isSelected: Boolean
            get() = collapse

          override fun changeMode(enable: Boolean) {
            collapse = enable
          }

          override fun updateCollapse(enable: Boolean) {
            changeMode = enable
          }

          override fun isCollapse(): Boolean {
            return changeMode
          }

          override fun isSingleWing(): Boolean {
            // With cptSize 10 and wingSize 8 the gap ratio is 0.2, so this is true; with wingSize
            // 5 it is 0.5 and false.
            return (cptSize - wingSize).toFloat().div(cptSize) < 0.33
          }

          override fun isGlobal(): Boolean {
            return false
          }
        }
        rows += votes
        total += size
        // System names are compared ignoring case; matching systems add their header and votes to
        // one shared list instead of a group of their own.
        if (it.system.equals("Enneagram", true) ||
          it.system.equals("Instinctual Variant", true) ||
          it.system.equals("Tritype", true)
        ) {
          personalityType += rows
        } else {
          // 标记最后一行
          (rows.last() as? HeaderRow)?.apply {
            changeMode(true)
          }
          newData += BreakdownGroup(it.system, rows = rows)
        }
      }
      if (personalityType.isNotEmpty()) {
        (personalityType.last() as? HeaderRow)?.apply {
          changeMode(true)
        }
        // The merged group goes in at index min(1, size): second when any other group exists,
        // first otherwise, and it takes the name of the last merged row.
        newData.add(
          1.coerceAtMost(newData.size),
          BreakdownGroup(personalityType.last().name, rows = personalityType)
        )
      }
      total to newData
    }
    breakdownAdapter.replaceAll(breakdownGroups)
    // EMPTY is shown only when the adapter ends up with no items.
    binding.stateLayout.setState(if (breakdownAdapter.itemCount <= 0) LoadState.EMPTY else LoadState.NONE)
    // The total is split into one label per digit, so 1204 becomes "1", "2", "0", "4".
    binding.totalVotes.updateLabels(total.toString().asSequence().map { it.toString() }.toList())
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Throws if the fragment was created without an "id" argument.
    val id = requireNotNull(requireArguments().getString("id"))
    val breakdown = emptyList<VoteBreakdown>()
    binding.ivAdVote.setOnClickListener(this)
    binding.navBar.setClickListener(this)
    binding.recyclerView.run {
      itemAnimator = null
      layoutManager = LinearLayoutManager(requireContext())
      // The footer adapter follows the breakdown rows, after the last group.
      adapter = ConcatAdapter(breakdownAdapter, FooterEndAdapter())
    }
    // Styles every digit label of the total the same way: bold green text on a padded, rounded
    // background.
    binding.totalVotes.customLabelBinder = {
      it.setTextSize(15f)
      it.setTextColor(getColorCompat(R.color.pbdgreen_06))
      it.setBackgroundColor(getColorCompat(R.color.bg_03))
      val h = 7.dpToPx(it.context)
      val v = 4.dpToPx(it.context)
      it.typeface = Typeface.DEFAULT_BOLD
      it.setPadding(h, v, h, v)
      it.clipToRoundedOutlineDp(2)
    }
    // Applying an empty list sets the empty state and a zero total. The profile's breakdown loads after it: both build
    // their rows off the main thread and the last one applied stays, so started side by side the empty one could win.
    launch {
      applyBreakdown(breakdown)
      loadProfile(id)
    }
    backCallback.isEnabled = true

    // The key includes the current user id, so each user sees the guide once; the flag is written
    // right after showing it.
    val key = "12BreakDownVoteGuide" + UserContext.currentUserId()
    if (!AppPreferences.store().getBoolean(key, false)) {
      showVoteGuide()
      AppPreferences.store().putBoolean(key, true)
    }
  }

  private fun loadProfile(profileId: String) {
    launch {
      (ProfileAiFriendsRepo.loadCachedProfileDetail(profileId)?.profile ?: withContext(Dispatchers.IO) {
        val response = ProfileAiFriendsRepo().fetchProfileDetail(profileId)
        if (response.error.isError(false)) {
          null
        } else {
          response.data
        }
      }?.profile)?.let {
        applyBreakdown(it.voteBreakdowns ?: return@launch)
      }
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.nav_back -> {
        parentFragmentManager.popBackStack()
      }

      ProfileR.id.ivAdVote -> {
        // Needs profile data from the shared ProfileShareState; while it is null the click does
        // nothing.
        val data = (getViewModel(ProfileShareState::class.java, true) as ProfileShareState).profileData ?: return
        val activity = requireActivity()
        val profile = data.profile
        // pdbPageName is passed only for PDB pages, otherwise null.
        activity.commitFragment(
          AnalysisVoteEditMainFragment.newInstance(
            profileId = profile.id,
            coverName = profile.mapTo {
              BasicCoverNameInfo(this.id, this.name, this.image?.picURL)
            },
            typings = profile.userTypings?.toTypedArray(),
            allowVote = profile.allowVoting(),
            pdbPageName = if (profile.isPDBPage) profile.name else null
          )
        )
      }
    }
  }

  /**
   * # 12BreakDownVoteGuide => 4 秒之后自动消失
   */
  private fun showVoteGuide() {
    val textView = PBDTextView(requireContext()).apply {
      textSize = 14f
      setFontWeight(700)
      maxWidth = 144.dpToPx(context)
      setTextColor(this@VoteBreakdownFragment.getColorCompat(R.color.gray_02))
      setText(WordingR.string.profile_break_down_vote_guide)
    }
    val frameLayout = FrameLayout(requireContext()).apply {
      addView(textView)
      val shadowBackground = RoundedGradientDrawable(
        color = getColorCompat(R.color.content_bg),
        left = 8.dpToPxF(textView.context)
      )
      shadowBackground.applyShadow(
        radius = 8.dpToPxF(textView.context),
        dx = 0f,
        dy = 4.dpToPxF(textView.context),
        color = getColorCompat(R.color.pbdgreen_03).withAlpha(0.08f),
        hostView = this
      )
      background = shadowBackground
      val horizontal = 12.dpToPx(textView.context)
      textView.setPadding(horizontal, 8.dpToPx(textView.context), horizontal, 8.dpToPx(textView.context))
    }
    // -2 is WRAP_CONTENT for both sides; the bubble sits bottom-end, raised by 100dp plus the
    // navigation bar height.
    binding.stateLayout.addView(frameLayout, FrameLayout.LayoutParams(-2, -2).apply {
      gravity = Gravity.BOTTOM or Gravity.END
      marginEnd = 16.dpToPx(textView.context)
      bottomMargin = 100.dp + PullDimens.navigationBarHeight()
    })
    frameLayout.fadeIn()
    // Tapping the bubble removes it and clicks the vote button, which reaches onClick through the
    // same listener.
    textView.setOnClickListener {
      frameLayout.removeFromParent()
      binding.ivAdVote.performClick()
    }
    // Runs in the view lifecycle scope, so the timer stops if the view is destroyed; removal comes
    // 300 ms after the fade-out starts.
    viewLifecycleOwner.lifecycleScope.launch {
      delay(4000)
      frameLayout.fadeOut()
      delay(300)
      frameLayout.removeFromParent()
    }
  }

  override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {

  }

  companion object

  /**
   * Progress sits in the constructor, so the data class's equals, hashCode and copy include it; it
   * is set after construction, once the first count is known.
   */
  private data class MyVoteItem(
    override val name: String,
    override val count: Int,
    private var _progress: Float = 0f
  ) : VoteRow {
    override var progress: Float
      get() = _progress
      set(value) {
        _progress = value
      }
  }
}
