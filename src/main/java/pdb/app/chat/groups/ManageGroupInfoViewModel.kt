package pdb.app.chat.groups

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.ImageHeaderParser
import io.getstream.chat.android.models.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.ui.PagingState2
import pdb.app.common.UserContext
import pdb.app.fundation.CropImageFragment
import pdb.app.im.api.GroupType
import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.models.GroupInviteLink
import pdb.app.im.api.models.GroupMember
import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import unnamed.ChannelListLoader
import unnamed.LoadState2
import unnamed.ResultState
import unnamed.doOnDestroy
import unnamed.isFromBubble
import unnamed.isFriendChannel
import unnamed.isHidden
import unnamed.isRequestChannel
import unnamed.withValue

/** Maps each channel to whether the current user may chat in it. */
private fun Flow<Channel>.mapCanChat(): Flow<Boolean> = map { channel ->
    !channel.isHidden() && (channel.isFriendChannel()
            || channel.isRequestChannel()
            && UserContext.isCurrentUser(channel.createdBy.id)
            && !channel.isFromBubble())
}

private fun ManageGroupInfoViewModel.resetInviteLink() = viewModelScope.launch {
    emitUpdate { copy(resetLinkState = resetLinkState.withValue(LoadState2.LOADING)) }
    val result: NoDataResult = withContext(Dispatchers.IO) {
        // groupId must be set before this runs, or requireNotNull throws inside the launched
        // coroutine.
        groupChatApi.resetInviteLink(requireNotNull(groupId))
    }
    // A failed reset puts the state back to NONE rather than to an error state.
    if (!result.isSuccess) {
        emitUpdate { copy(resetLinkState = resetLinkState.withValue(LoadState2.NONE)) }
    } else {
        emitUpdate { copy(resetLinkState = resetLinkState.withValue(LoadState2.RESET)) }
    }
}

private suspend fun ManageGroupInfoViewModel.loadInviteLink(groupId: String): Result<GroupInviteLink> =
        withContext(Dispatchers.IO) {
            groupChatApi.getInviteLink(groupId)
        }

private suspend fun ManageGroupInfoViewModel.loadGroupInfo(groupId: String) {
    emitUpdate { copy(groupInfo = groupInfo.withValue(ResultState(state = LoadState2.LOADING))) }
    val result: Result<GroupInfo> = groupChatApi.getGroupInfo(groupId)
    if (result.isSuccess) {
        // Members are sorted by role off the main thread
        val ms: List<GroupMember> = withContext(Dispatchers.Default) {
            // toMutableList sorts a copy, so the response's member list keeps its server order.
            // sortBy is stable, so members with the same role keep their relative order.
            result.data.groupChat.members.toMutableList().apply { sortBy { it.role } }
        }
        emitUpdate {
            val source = result.data.groupChat.relatedSource
            // myRole is looked up in the unsorted list and becomes null when the current user is
            // not a member. The icon is always tagged JPEG, whatever format the URL serves.
            copy(
                    groupInfo = groupInfo.withValue(ResultState(result.data, LoadState2.SUCCESS)),
                    name = name.withValue(result.data.groupChat.name),
                    icon = icon.copy(
                            CropImageFragment.CropResult(
                                    Uri.parse(result.data.groupChat.icon.picURL),
                                    ImageHeaderParser.ImageType.JPEG
                            )
                    ),
                    language = language.withValue(result.data.groupChat.language),
                    relatedSource = relatedSource.withValue(source?.toSearchResult()),
                    members = members.withValue(ms),
                    myRole = myRole.withValue(
                            result.data.groupChat.members
                                    .find { it.user.id == UserContext.currentUserId() }
                                    ?.role
                    ),
                    isPublic = isPublic.withValue(
                            result.data.groupChat.groupChatType == GroupType.Public().groupChatType
                    ),
            )
        }
    } else {
        // On failure only groupInfo changes, so name, members and the other fields keep their
        // earlier values.
        emitUpdate { copy(groupInfo = groupInfo.withValue(ResultState(state = LoadState2.ERROR))) }
    }
}

/** Hands [register] an action that reloads this loader. */
private fun ChannelListLoader.bindReload(register: (() -> Unit) -> Unit) = apply {
    register { reload() }
}

private fun Flow<PagingState2>.ignoreEach() = onEach { }

/**
 * flatMapLatest is an experimental coroutines API.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun ManageGroupInfoViewModel.memberStates(
        refreshes: Flow<Int>,
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner
) = refreshes.flatMapLatest {
    // flatMapLatest cancels the running member flow whenever refreshes emits, and the emitted Int
    // is ignored. Only the newest subscription stays active.
    memberStateFlow(userContext, lifecycleOwner)
}

/** Drops the held owner once [lifecycleOwner] is destroyed. */
private fun ManageGroupInfoViewModel.bindLifecycle(lifecycleOwner: LifecycleOwner) = viewModelScope.launch {
    // Clearing attachedOwner keeps the view model from holding a destroyed owner.
    lifecycleOwner.lifecycle.doOnDestroy {
        attachedOwner = null
    }
}
