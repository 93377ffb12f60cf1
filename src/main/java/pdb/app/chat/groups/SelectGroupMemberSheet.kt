/*
 * Shows a bottom sheet in which the user picks one group member, drawn with Compose inside a
 * fragment view. Once the view exists, the shared ManageGroupInfoViewModel is pointed at the group
 * named by the "groupID" argument and asked to observe and refresh its members. The composable
 * collects the view model's uiState and lists search results when there are any, otherwise the
 * manager list. Typing in the pinned search field runs a Pick-mode search, and tapping a row posts
 * a MemberSelectEvent and closes the sheet. Scrolling raises a flag that hides the keyboard until
 * scrolling stops.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.compose.ListLoad
import pdb.app.wording.R as WordingR
import unnamed.EventBusPoster
import unnamed.FragmentUtils
import unnamed.MemberItem
import unnamed.MemberSelectEvent
import unnamed.SearchInput
import unnamed.SearchMode
import unnamed.lazyNone

class SelectGroupMemberSheet : BaseBottomSheetDialogFragment() {

	/**
	 * The empty override means this class adds no bottom padding through the base hook. Bottom
	 * insets come from navigationBarsPadding on the list and from the trailing spacer instead.
	 */
	override fun setBottomPadding(bottomPadding: Int) {}

	private val viewModel by lazyNone {
		// The cast assumes getViewModel returns a ManageGroupInfoViewModel. Any other type would
		// throw ClassCastException on first access.
		FragmentUtils.getViewModel(this, ManageGroupInfoViewModel::class.java, true) as ManageGroupInfoViewModel
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return ComposeView(requireContext()).apply {
			// Ties disposal of the composition to the view tree's lifecycle owner, so the UI is
			// torn down with the fragment's view.
			setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
			setContent {
				val uiState by viewModel.uiState.collectAsStateWithLifecycle()
				val state = rememberLazyListState()
				// ListLoad's scroll callbacks toggle this flag, and the flag is passed to
				// SearchInput. It is true while the list scrolls and false once scrolling stops.
				var doHideIme by remember { mutableStateOf(false) }
				// The nested-scroll interop connection lets list scrolling cooperate with the
				// enclosing bottom sheet's drag handling.
				LazyColumn(
					modifier = Modifier
						.navigationBarsPadding()
						.padding(top = 24.dp)
						.fillMaxSize()
						.background(
							colorResource(R.color.content_bg),
							shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
						)
						.nestedScroll(rememberNestedScrollInteropConnection()),
					state = state
				) {
					// The drag handle, title and search field stay pinned at the top. The header's
					// own background hides the rows that scroll beneath it.
					stickyHeader(key = "header") {
						Column(
							modifier = Modifier.background(
								colorResource(R.color.content_bg),
								shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
							),
							verticalArrangement = Arrangement.Top,
							horizontalAlignment = Alignment.Start,
						) {
							Box(
								modifier = Modifier
									.padding(vertical = 6.dp)
									.width(32.dp)
									.height(4.dp)
									.align(Alignment.CenterHorizontally)
									.background(
										colorResource(R.color.gray_01).copy(alpha = 0.1f),
										RoundedCornerShape(2.dp)
									)
							)
							Text(
								stringResource(WordingR.string.select_member),
								modifier = Modifier
									.align(Alignment.CenterHorizontally)
									.padding(vertical = 8.dp, horizontal = 16.dp),
								style = TextStyle(
									fontSize = 16.sp,
									lineHeight = 22.4.sp,
									fontWeight = FontWeight(600),
									color = colorResource(R.color.gray_01),
									letterSpacing = 0.48.sp,
								)
							)
							SearchInput(
								modifier = Modifier
									.fillMaxWidth()
									.padding(horizontal = 16.dp),
								hint = stringResource(WordingR.string.search),
								onConfirm = {
									viewModel.search(it, SearchMode.Pick)
								},
								onQueryChange = { query, _ ->
									viewModel.search(query, SearchMode.Pick)
								},
								doHideIme = doHideIme
							)
						}
					}
					// Search results take precedence over the full member list
					items(
						uiState.searchMemberList ?: uiState.managerList
					) {
						MemberItem(
							null,
							member = it,
							modifier = Modifier.clickable {
								// The "codee" argument tags the event so a receiver can tell which
								// caller opened the sheet. When the argument is absent, the tag
								// falls back to "group_member".
								val codeTag = requireArguments().getString("codee") ?: "group_member"
								EventBusPoster.post(
									MemberSelectEvent(
										it, codeTag
									)
								)
								// The state-loss variant avoids an IllegalStateException if the
								// tap lands after the fragment's state has been saved.
								dismissAllowingStateLoss()
							}
						)
					}
					item {
						// This trailing item adds the navigation bar height so the last member row
						// can scroll clear of the system bar.
						Spacer(modifier = Modifier.navigationBarsPadding())
					}
				}
				// onRequestLoadMore is empty, so reaching the threshold loads nothing more. Only
				// the scroll start and stop callbacks have an effect here.
				ListLoad(
					state,
					loadThreshold = 1,
					onRequestLoadMore = {},
					onStopScroll = {
						doHideIme = false
					},
					onScroll = {
						doHideIme = true
					}
				)
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The group ID comes from arguments and may be null if the caller omitted it.
		viewModel.switchGroup(requireArguments().getString("groupID"))
		// Both calls take viewLifecycleOwner, so member observation and refresh are scoped to the
		// view rather than the fragment.
		viewModel.observeMemberState(viewLifecycleOwner)
		viewModel.refreshMemberList(viewLifecycleOwner)
	}

}
