/*
 * Shows a bottom sheet for giving an award to a target of a given group type. The companion packs
 * the arguments into a bundle and shows the fragment, and onViewCreated reads them back. It builds
 * an AwardsConsumeView in code and asks the view model to load awards. View callbacks go to view
 * model calls or to Router, while collected view model state is pushed into the view until a send
 * completes. Group member picks come back through EventBus and are matched by an event tag.
 */
package pdb.app.fundation.award

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.repo.award.Award
import pdb.app.im.api.models.GroupMember
import pdb.app.repo.user.BasicUser
import pdb.app.repo.user.UserItem
import unnamed.AwardDialog
import unnamed.MemberSelectEvent
import unnamed.EventBus
import unnamed.Analytics2
import unnamed.GroupType
import unnamed.setSize
import unnamed.getViewModel
import unnamed.getColorCompat
import unnamed.launch
import unnamed.firstWithFlow

class AwardsConsumeSheet : BaseBottomSheetDialogFragment() {

    companion object {

        fun showSheet(
            fm: FragmentManager,
            source: GroupType,
            sourceId: String,
            name: String? = null,
            groupId: String? = null,
            initialAwards: List<Award>? = null,
            from: String? = null,
            initialUser: BasicUser? = null
        ) {
            // The bundle keys here must match the keys onViewCreated reads, or the sheet quietly
            // loads nothing.
            val sheet = AwardsConsumeSheet()
            val bundle = Bundle().apply {
                putSerializable("sourceType", source)
                putString("id", sourceId)
                putString("name", name)
                putString("groupID", groupId)
                // A null list stores a null array, which comes back as a null initialAwards.
                putParcelableArray("awards", initialAwards?.toTypedArray())
                putParcelable("user", initialUser)
            }
            sheet.arguments = bundle
            sheet.show(fm, "AwardsConsumeSheet")
            // Analytics is tracked only when a non-null from is given.
            from?.let {
                Analytics2.track("awardSheetShow") {
                    putString("from", it)
                }
            }
        }

    }

    //region ShareViewModel
    private val viewModel by lazy {
        getViewModel(AwardConsumeViewModel::class.java, false)
    }
    //endregion

    override fun setBottomPadding(h: Int) {
        // 不处理底部 padding
    }

    /**
     * Passed to the member picker and checked on each incoming event, so a selection is only
     * applied when the event carries this same tag.
     */
    private val kSelectMemberEventID = "awardSelectMember"

    //region Fragment生命周期
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setNavigationBarColor(requireContext().getColorCompat(R.color.content_bg))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The container is built in code; the real content is added to it in onViewCreated.
        val view = FrameLayout(requireContext())
        view.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val root = view as FrameLayout
        // 参数解析
        val sourceType = requireArguments().getSerializable("sourceType") as GroupType? ?: return
        val id = requireArguments().getString("id") ?: return

        val mainView = AwardsConsumeView(requireContext())
        root.addView(
            mainView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        val groupId = requireArguments().getString("groupID")
        // Each parcelable is cast back to Award, which matches how showSheet stored them.
        val initialAwards =
            requireArguments().getParcelableArray("awards")?.map { it as Award }

        // 初始化拉取奖杯列表
        viewModel.loadAwards(
            sourceType, id,
            requireArguments().getString("name"),
            groupId, initialAwards, requireArguments().getParcelable("user")
        )

        launch {
            // Every state is copied into the view. A state without sendAwardDone stops here, while
            // a non-null one shows AwardDialog on the activity and closes the sheet.
            viewModel.state2withFlow.firstWithFlow {
                mainView.state.value = it
                val done = it?.sendAwardDone ?: return@firstWithFlow
                val ctx = requireActivity()
                AwardDialog(ctx, done).show()
                // Allowing state loss avoids the exception that a normal dismiss throws after the
                // fragment's state has been saved.
                dismissAllowingStateLoss()
            }
        }

        // 侦听 UI 事件
        mainView.onSendClick = {
            viewModel.sendAward(it, sourceType, id, groupId)
        }
        mainView.onAwardSelected = {
            viewModel.selectAward(it)
        }
        // Retry repeats the first load with the same arguments.
        mainView.onErrorClick = {
            viewModel.loadAwards(
                sourceType, id,
                requireArguments().getString("name"),
                groupId, initialAwards, requireArguments().getParcelable("user")
            )
        }
        // The picker opens only for a group; with no groupId the click does nothing.
        mainView.onPickUserClick = {
            if (groupId != null) {
                val t = groupId
                Router.showSelectGroupMember(t, kSelectMemberEventID)
            }
        }
        mainView.onWikiClick = {
            val config = UserContext.current().userConfigState.value
            Router.tryRoute(
                config.urlConfig?.awardWikiLink
                    ?: "https://wiki.app.example/books/dictionary-faq/page/award"
            )
        }
        // This id is the lambda's own parameter and shadows the source id read above.
        mainView.onAwardToUserClick = { id, name ->
            Router.toUserAwardCenter(id, name)
        }


        // 打开时展开到全高
        bottomSheetBehavior?.also { behavior ->
            behavior.apply {
                // Skipping the collapsed state means a downward drag from the expanded state hides
                // the sheet instead of stopping halfway.
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // 接收选择群成员结果
        launch {
            EventBus.subscribe { e ->
                if (e is MemberSelectEvent && e.codeTag == kSelectMemberEventID ) {
                    // A GroupMember is unwrapped to its user. Any other member must be a UserItem,
                    // or the cast throws.
                    viewModel.selectUser(e.member.let { if (it is GroupMember) it.user else it as UserItem })
                }
            }
        }

    }


    //endregion
}
