/*
 * Drives the chat screen from channel data. flatMapLatest switches to the newest channel state's
 * data flow, and collectLatest cancels any unfinished handling when newer data arrives. For each
 * channel, a fixed order of checks picks one chat type, which is written to channelTypeState, and
 * the UI state is patched through emitUpdate. channelInfoFlow then receives at most one connection
 * origin along with the common interests. The shared isFirst flag marks the first delivery and is
 * cleared at the end, so first-time actions run only once across every call sharing that flag.
 */
package pdb.app.chat

import io.getstream.chat.android.models.ChannelData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.wording.R
import unnamed.AppPreferences
import unnamed.ChannelStateValue
import pdb.app.im.api.ChatType
import unnamed.LoadState
import unnamed.appContext
import unnamed.getCommonInterest
import unnamed.getConnectedThrough
import unnamed.isExpireChannel
import unnamed.isFromBubble
import unnamed.isFromPaperPlane
import unnamed.isFromSuggestion
import unnamed.isGroupChat
import unnamed.isInstantChat
import unnamed.isLivestream
import unnamed.isRegularChannel
import unnamed.isRequestChannel
import kotlinx.coroutines.flow.update

// follows the channel data of the latest channel state
internal suspend fun ChatViewModel.observeChannelState(
  channelState: Flow<ChannelStateValue>,
  isFirst: Ref.BooleanRef,
  updatePreCheckState: Boolean
) = channelState
  .flatMapLatest { it.channelData }
  .collectLatest { channel: ChannelData ->
    if (channel.isLivestream()) {
      // The livestream check comes first, so such a channel is typed GROUP even if it would also
      // match the instant, request or expired checks.
      channelTypeState.value = ChatType.GROUP
      emitUpdate {
        copy(
          isRegularChat = !(channel.isGroupChat()),
          coverImage = channel.image,
          // shown to the group's creator on the first update, when the intent asks for it or once per user
          isShowGroupInviteGuideForOwner = isFirst.element
            && UserContext.isCurrentUser(channel.createdBy.id)
            && (chatIntentData?.isShowGroupGuide == true
            || !AppPreferences.contains("groupInviteOne${UserContext.getCurrentUserId()}")),
        )
      }

      // joins with a default text when the intent asks for it
      if (isFirst.element && chatIntentData?.isAutoJoinGroup == true) {
        joinGroupWithContent(appContext().getString(R.string.group_chat_join_default_text))
      }
    } else if (channel.isInstantChat()) {
      channelTypeState.value = ChatType.INSTANT
      // Instant channels also put the view model into instant mode, not just set the type.
      setInstantMode(true)
      emitUpdate {
        copy(isRegularChat = false)
      }
    } else if (channel.isRequestChannel() && !UserContext.isCurrentUser(
        channel.createdBy.id
      )
    ) {
      // Only request channels created by someone else count as REQUEST; a user's own request
      // channel falls through to the expired or friend checks.
      channelTypeState.value = ChatType.REQUEST
      // Tracking uses the cid of the current channelStateFlow value and is skipped when that value
      // or its cid is null.
      channelStateFlow.value?.cid?.also { cid ->
        Track.enterRequest(cid)
      }

      emitUpdate {
        copy(isRegularChat = false)
      }
    } else if (channel.isExpireChannel()) {
      channelTypeState.value = ChatType.EXPIRED
      emitUpdate {
        copy(isRegularChat = false)
      }
    } else {
      // Anything unmatched is FRIEND, and isRegularChat follows isRegularChannel instead of being
      // forced false.
      channelTypeState.value = ChatType.FRIEND
      emitUpdate {
        copy(isRegularChat = channel.isRegularChannel())
      }
    }

    // connect through
    val connectedThrough = channel.getConnectedThrough()
    val commonInterests = channel.getCommonInterest()
    // The first matching branch wins, e.g. a non-empty connectedThrough beats a bubble origin;
    // with no origin, interests are stored only if non-empty, else channelInfoFlow is untouched.
    when {
      !connectedThrough.isNullOrEmpty() -> {
        channelInfoFlow.update {
          // The !! requires channelInfoFlow to already hold a value; a null value throws here.
          it!!.copy(connectByContact = connectedThrough, commonInterests = commonInterests)
        }
      }

      channel.isFromBubble() -> {
        channelInfoFlow.update {
          it!!.copy(connectByInstant = true, commonInterests = commonInterests)
        }
      }

      channel.isFromPaperPlane() -> {
        channelInfoFlow.update {
          it!!.copy(connectByPlane = true, commonInterests = commonInterests)
        }
      }

      channel.isFromSuggestion() -> {
        channelInfoFlow.update {
          it!!.copy(connectBySuggestion = true, commonInterests = commonInterests)
        }
      }

      !commonInterests.isNullOrEmpty() -> {
        channelInfoFlow.update {
          it!!.copy(commonInterests = commonInterests)
        }
      }
    }

    // clears the load state after the first update
    if (isFirst.element && updatePreCheckState) {
      isFirst.element = false
      emitUpdate {
        copy(loadState = LoadState.NONE)
      }
    }

    // Cleared on every delivery, so the guide, auto-join and load reset see true only once, even
    // when updatePreCheckState is false.
    isFirst.element = false
  }
