/*
 * A full-screen dialog that redraws a chat message over a dimming backdrop, with a reaction picker
 * and a role-dependent action menu under it. The companion show stores the message, the listeners,
 * the anchor rectangle and the role argument on a new instance before showing it. onViewCreated
 * then builds the whole layout in code. Menu taps reach onClick with the item's view id, and
 * reaction taps reach the picker callback. Every tap path (action, reaction, backdrop, menu area,
 * message row) ends in dismissAllowingStateLoss.
 */
package pdb.app.chat

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.ui.FullScreenDialogFragment
import app.base.ui.popup.MenuPopup.MenuItem
import app.base.ui.popup.buildMenuLayout
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.ReactionPickerListView
import unnamed.AppUtils
import pdb.app.im.api.models.GroupRole
import unnamed.MessageComponents.MessageData
import unnamed.DensityUtils
import unnamed.FragmentUtils
import unnamed.Interpolators
import unnamed.OnItemClickListener
import unnamed.PullDimens
import unnamed.ReactionType

class MessageModActionFragment : FullScreenDialogFragment(), View.OnClickListener {
  private var message: MessageData? = null
  private var anchorRect = Rect()
  private var actionListener: ((Int) -> Unit)? = null
  private var reactionListener: ((ReactionType) -> Unit)? = null

  private var fadeAnimator: Animator? = null

  override fun onClick(v: View?) {
    if (v != null) {
      actionListener?.invoke(v.id)
    }
    // The listener is cleared so that a repeated click during dismissal cannot fire a second
    // action.
    actionListener = null
    dismissAllowingStateLoss()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // An empty root; onViewCreated builds all content into it.
    return ConstraintLayout(requireContext())
  }

  override fun onDestroy() {
    super.onDestroy()
    isShowing = false
  }

  override fun onDestroyView() {
    // Stopping the fade keeps its update listener from touching the backdrop drawable after the
    // view is gone.
    actionListener = null
    fadeAnimator?.cancel()
    fadeAnimator = null
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    isShowing = true
    val message = this.message
    // show sets message only as a field, not in the arguments bundle. A fragment recreated by the
    // system therefore has no message and closes itself here.
    if (message == null) {
      dismissAllowingStateLoss()
      return
    }
    // Without an anchor, fall back to mid-screen; otherwise shift by the top offset
    if (anchorRect.isEmpty) {
      // With a null anchor the rect is all zeros. For a 2000px screen it becomes (0,1000,0,1000),
      // which is still empty.
      anchorRect.offset(0, AppUtils.screenHeight / 2)
    } else {
      anchorRect.offset(0, -PullDimens.topOffset())
    }
    view as ConstraintLayout
    val drawable =
      ColorDrawable(FragmentUtils.getColor(this@MessageModActionFragment,
        pdb.app.base.R.color.black)).apply {
        alpha = 0
      }
    // The backdrop fades from fully transparent black to alpha 0x4C (76 of 255) over 250 ms.
    fadeAnimator = ValueAnimator.ofInt(0, 0x4C).apply {
      addUpdateListener { drawable.alpha = it.animatedValue as Int }
      duration = 250
      interpolator = Interpolators.standard()
      start()
    }
    view.background = drawable
    // Tapping the dimmed area outside the content closes the dialog.
    view.setOnClickListener {
      dismissAllowingStateLoss()
    }

    val container = FrameLayout(requireContext())

    val menuContainer = LinearLayout(requireContext())
    menuContainer.orientation = LinearLayout.VERTICAL

    // The role is compared as a string with the GroupRole values. A null role, which show allows,
    // matches neither and yields the plain member menu.
    val isAdmin = requireArguments().getString("role") == GroupRole.Admin.role
    val isMod = requireArguments().getString("role") == GroupRole.Mod.role
    // Entries whose takeIf fails become null and are dropped by filterNotNull, so the order is
    // fixed but presence varies. For example, an admin on someone else's message gets reply, copy,
    // report, delete, remove and ban, plus translate when translationStatus() is 0. A plain member
    // on their own message gets reply, copy, delete and possibly translate.
    val menu = listOf(
      MenuItem(pdb.app.base.R.id.common_reply,
        getString(pdb.app.wording.R.string.common_reply),
        R.drawable.ic_action_comment,
        FragmentUtils.getColor(
          this@MessageModActionFragment, pdb.app.base.R.color.gray_01),
        0
      ),
      MenuItem(pdb.app.base.R.id.common_copy,
        getString(pdb.app.wording.R.string.common_copy),
        R.drawable.ic_action_copy,
        FragmentUtils.getColor(
          this@MessageModActionFragment, pdb.app.base.R.color.gray_01),
        DensityUtils.dpToPx(1, context)),
      MenuItem(pdb.app.base.R.id.common_translate,
        getString(pdb.app.wording.R.string.chat_action_translate),
        pdb.app.base.R.drawable.ic_translate,
        FragmentUtils.getColor(
          this@MessageModActionFragment, pdb.app.base.R.color.gray_01),
        DensityUtils.dpToPx(1, context)
      ).takeIf { message.translationStatus() == 0 },
      MenuItem(pdb.app.base.R.id.common_report,
        getString(pdb.app.wording.R.string.chat_report_block),
        pdb.app.base.R.drawable.ic_flag,
        FragmentUtils.getColor(this@MessageModActionFragment,
          pdb.app.base.R.color.sematic_error),
        DensityUtils.dpToPx(10, context)
      ).takeIf { !message.isMine() },
      MenuItem(pdb.app.base.R.id.common_delete,
        getString(pdb.app.wording.R.string.common_delete),
        R.drawable.ic_action_delete,
        FragmentUtils.getColor(this@MessageModActionFragment,
          pdb.app.base.R.color.sematic_error),
        DensityUtils.dpToPx(10, context)
      ).takeIf { message.isMine() || isAdmin || isMod },
      MenuItem(
        R.id.chat_remove_user,
        getString(pdb.app.wording.R.string.chat_admin_remove_user),
        pdb.app.base.R.drawable.ic_user_remove,
        FragmentUtils.getColor(this@MessageModActionFragment,
          pdb.app.base.R.color.sematic_error),
        DensityUtils.dpToPx(10, context)
      ).takeIf { isAdmin && !message.isMine() },
      MenuItem(
        R.id.chat_ban_user,
        getString(pdb.app.wording.R.string.chat_admin_ban_user),
        pdb.app.base.R.drawable.ic_ignore,
        FragmentUtils.getColor(this@MessageModActionFragment,
          pdb.app.base.R.color.sematic_error),
        DensityUtils.dpToPx(1, context)
      ).takeIf { isAdmin && !message.isMine() },
    ).filterNotNull()
    // This fragment is passed as the View.OnClickListener; onClick then forwards the clicked
    // view's id to actionListener.
    val menuLayout = menu.buildMenuLayout(requireContext(), null, this)

    val reactionMenu = ReactionPickerListView(requireContext())
    // A reaction both notifies the caller and closes the dialog, mirroring the menu path.
    reactionMenu.onReactionClick = {
      reactionListener?.invoke(it)
      dismissAllowingStateLoss()
    }
    reactionMenu.setReactions(ReactionType.defaultReactions())
    menuContainer.addView(reactionMenu, LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      // Own messages align right and keep 30% of the screen width free on the left. Other messages
      // align left, and their end margin is reduced by the 52dp start margin set below. For
      // example, at 1080px wide and density 3, the end margin is 324 - 156 = 168px.
      if (message.isMine()) {
        marginStart = (AppUtils.screenWidth * 0.3).toInt()
        gravity = Gravity.END
      } else {
        marginEnd = (AppUtils.screenWidth * 0.3).toInt() - DensityUtils.dpToPx(52, context)
        gravity = Gravity.START
      }
    })
    menuContainer.addView(menuLayout, LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      topMargin = DensityUtils.dpToPx(12, context)
      // The menu follows the same side as the reaction picker, 12dp below it.
      gravity = if (message.isMine()) {
        Gravity.END
      } else {
        Gravity.START
      }
    })
    container.addView(menuContainer, FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
      // The outer side margin is 12dp for own messages and 52dp for others, matching the offset
      // subtracted above.
      if (message.isMine()) {
        gravity = Gravity.END
        marginEnd = DensityUtils.dpToPx(12, context)
      } else {
        gravity = Gravity.START
        marginStart = DensityUtils.dpToPx(52, context)
      }
    })

    val messageAdapter = ChatMassageAdapter(
      requireContext(),
    )
    val messageList = RecyclerView(requireContext())
    // Tapping the redrawn message also dismisses the dialog instead of acting on it.
    messageAdapter.callback =
      object : OnItemClickListener {
        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
          dismissAllowingStateLoss()
        }
      }

    // Taps on empty space around the picker and menu dismiss the dialog.
    container.setOnClickListener {
      dismissAllowingStateLoss()
    }

    messageList.id = R.id.common_list
    messageList.layoutManager = LinearLayoutManager(requireContext())
    // ConcatAdapter puts the single message row first and the picker-plus-menu container as the
    // next row, so the menu sits directly under the bubble.
    messageList.adapter = ConcatAdapter(
      messageAdapter,
      CustomViewAdapter(content = { container })
    )
    // Clipping is disabled on the list and the root so children may draw beyond their own bounds.
    messageList.clipToPadding = false
    messageList.clipChildren = false
    // A single copy of the message is shown, with incoming set to the inverse of isMine so the
    // bubble is drawn on the matching side.
    messageAdapter.replaceAll(listOf(message.copy(
      incoming = !message.isMine()
    )))
    view.clipChildren = false
    messageList.clipChildren = false

    // With a wrap_content height and both top and bottom tied to the parent, the list is
    // vertically centred in the root.
    view.addView(messageList, ConstraintLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
      topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      startToStart = ConstraintLayout.LayoutParams.PARENT_ID
      bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    })
  }

  companion object {
    /**
     * This flag is shared by all instances. It is set true in onViewCreated and false in
     * onDestroy.
     */
    private var isShowing: Boolean = false
    fun show(
      fm: FragmentManager,
      message: MessageData,
      role: String?,
      anchor: View?,
      actionListener: (Int) -> Unit,
      reactionListener: (ReactionType) -> Unit
    ) {
      // DialogFragment.show commits a transaction, which throws after state is saved, so the
      // request is dropped instead.
      if (fm.isStateSaved) {
        return
      }
      MessageModActionFragment().apply {
        val bundle = Bundle()
        bundle.putString("role", role)
        arguments = bundle

        this@apply.actionListener = actionListener
        this@apply.reactionListener = reactionListener
        // The rect is filled in global coordinates. With a null anchor it stays empty, and
        // onViewCreated then falls back to mid-screen.
        anchor?.getGlobalVisibleRect(anchorRect)
        this@apply.message = message
        show(fm, "MessageModActionFragment")
      }
    }
  }
}
