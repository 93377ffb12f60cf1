/*
 * Drives a screen where a user picks an award and sends it. Awards come either from a list passed
 * in for a group or from a fetched flow, and are split into rows of eight. A single nullable state
 * flow holds the rows, the selection, the picked group member and the load state. Every method
 * changes that state through updateState. A group send reads the picked member from the current
 * state, so selectUser (or a target user passed to loadAwards) must come before sendAward.
 */
package pdb.app.fundation.award

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.UserContext
import pdb.app.repo.award.Award
import pdb.app.repo.award.AwardID
import pdb.app.repo.award.SendAwardBody
import pdb.app.repo.user.BasicUser
import pdb.app.repo.user.UserItem
import unnamed.ApiProvider
import unnamed.AwardApi
import unnamed.AwardRow
import unnamed.AwardsConsumeState
import unnamed.EventBusPoster
import unnamed.GroupType
import unnamed.LoadState
import unnamed.AwardEvent
import unnamed.getSourceAwardListFlow
import unnamed.loadStateOf
import unnamed.logError
import unnamed.throwIfError

class AwardConsumeViewModel : BaseViewModel() {
  private val awardAPI: AwardApi by lazy { ApiProvider.retrofit().create(AwardApi::class.java) }

  /**
   * Starts non-null. If a change ever returns null, the state stays null and later updates do
   * nothing.
   */
  private val mutableState = MutableStateFlow<AwardsConsumeState?>(
    AwardsConsumeState(
      awardsPager = listOf(),
      loadState = LoadState.LOADING,
    ),
  )
  val state2withFlow: StateFlow<AwardsConsumeState?> = mutableState

  fun loadAwards(
    source: GroupType,
    sourceId: String,
    name: String?,
    groupId: String? = null,
    awards: List<Award>? = null,
    targetUser: BasicUser? = null,
  ) {
    launch {
      // Awards already known for a group: show them without fetching
      if (!groupId.isNullOrEmpty() && !awards.isNullOrEmpty()) {
        updateState {
          copy(
            awardsPager = awards.chunked(8).map {
              AwardRow(
                awards = it,
              )
            },
            loadState = loadStateOf(awards, if (targetUser != null) LoadState.SUCCESS else LoadState.NONE),
            selectedAward = selectedAward ?: awards.first(),
            name = name,
            awardUserId = sourceId,
            groupId = groupId,
            showPickGroupUser = true,
            pickedGroupUser = targetUser,
          )
        }
        return@launch
      }
      // A non-empty groupId takes precedence over sourceId as the id sent to the fetch.
      val content = if (groupId.isNullOrEmpty()) sourceId else groupId
      awardAPI
        .getSourceAwardListFlow(source = source.text, sourceID = content)
        .onStart {
          updateState { copy(loadState = LoadState.LOADING) }
        }
        .catch {
          updateState { copy(loadState = LoadState.ERROR) }
        }
        .collectLatest { payload ->
          updateState {
            copy(
              awardsPager = payload.chunked(8).map {
                AwardRow(
                  awards = it,
                )
              },
              loadState = loadStateOf(
                payload,
                if (groupId.isNullOrEmpty()) {
                  LoadState.SUCCESS
                } else if (pickedGroupUser == null && targetUser == null) {
                  LoadState.NONE
                } else {
                  LoadState.SUCCESS
                },
              ),
              selectedAward = selectedAward ?: payload.firstOrNull(),
              name = name,
              awardUserId = if (source == GroupType.USER && !UserContext.isCurrentUser(sourceId)) sourceId else null,
              showPickGroupUser = !groupId.isNullOrEmpty() && sourceId.isEmpty(),
              pickedGroupUser = targetUser,
            )
          }
        }
    }
  }

  fun selectAward(award: Award) {
    updateState {
      copy(selectedAward = award)
    }
  }

  fun selectUser(userItem: UserItem) {
    updateState {
      copy(loadState = LoadState.SUCCESS, pickedGroupUser = userItem)
    }
  }

  fun sendAward(award: Award, source: GroupType, sourceId: String, groupId: String?) {
    launch {
      kotlin.runCatching {
        updateState { copy(loadState = LoadState.LOADING) }
        if (groupId.isNullOrEmpty()) {
          awardAPI.sendAward(SendAwardBody(
            awardID = award.id,
            source = source.text,
            sourceID = sourceId,
          )).error.throwIfError()
        } else {
          // If no member has been picked, the throw below is caught by runCatching and handled in
          // onFailure.
          awardAPI.awardUser(
            groupId = groupId,
            userId = state2withFlow.value?.pickedGroupUser?.id
              ?: throw RuntimeException("unknown user to make award"),
            awardID = AwardID(
              awardID = award.id,
            )
          ).error.throwIfError()
        }
        // The event is posted only after the call returns without an error.
        updateState { copy(loadState = LoadState.SUCCESS, sendAwardDone = award) }
        EventBusPoster.post(
          AwardEvent(sourceId, source, award.id)
        )
      }.onFailure { t ->
        t.logError()
        // On failure the load state goes back to SUCCESS rather than ERROR, and sendAwardDone is
        // left unchanged.
        updateState { copy(loadState = LoadState.SUCCESS) }
      }
    }
  }

  private fun updateState(change: AwardsConsumeState.() -> AwardsConsumeState?) {
    // Reads then writes the value, so two concurrent updates can overwrite each other.
    mutableState.value = mutableState.value?.change()
  }
}
