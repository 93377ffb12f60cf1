/*
 * Routes chat events from the bus to the chat view model. The branches are tried in order and at
 * most one runs. Events that match no branch, or that name another user or group, are ignored.
 */
package pdb.app.chat

import androidx.lifecycle.LifecycleOwner
import pdb.app.im.api.ChatIntentData
import unnamed.AppContext2
import unnamed.AppUtils
import unnamed.BlockedUserEvent
import unnamed.ChatEvent
import unnamed.GroupRefreshEvent
import unnamed.MessageActionEvent
import unnamed.OpenProfileEvent
import unnamed.ShareMessageBuilder
import unnamed.ShareRequestEvent
import unnamed.StateFlowUtils
import unnamed.UserRelationEvent

class ChatEventHandler(
    private val chatIntentData: ChatIntentData,
    private val model: ChatViewModel,
    private val lifecycleOwner: LifecycleOwner,
) : (ChatEvent) -> Unit {
    override fun invoke(event: ChatEvent) {
        if (event is OpenProfileEvent) {
            // Nothing happens when the chat has no target user.
            chatIntentData.targetUser?.let {
                model.openProfile(it.id)
            }
        } else if (event is UserRelationEvent && event.userId() == model.messageStateFlow.value.user?.id) {
            StateFlowUtils.updateState(model.messageStateFlow, UserRelationUpdater(event))
        } else if (event is GroupRefreshEvent && event.groupId() == model.groupId) {
            model.fetchGroupInfo()
        } else if (event is MessageActionEvent) {
            val ruleChecker = model.ruleChecker
            // The event reaches the dispatcher only when the rule check returns false.
            if (!ruleChecker.check(event)) {
                model.dispatcher.dispatch(event)
            }
        } else if (event is ShareRequestEvent) {
            // The share content's id, title and app-context description become a share message
            // that is sent through the model.
            val content = event.content()
            model.sendShareLink(
                ShareMessageBuilder.build(
                    content.id(),
                    content.title(),
                    content.desc(AppContext2.appContext())
                )
            )
        } else if (event is BlockedUserEvent) {
            // The blocked-member filter is handed to AppUtils.doOnStart with the owner's lifecycle
            // instead of being run here.
            AppUtils.doOnStart(lifecycleOwner.lifecycle, true, BlockedMembersFilter(model))
        }
    }
}
