/*
 * Reacts to bus events for the profile screen, but only once the current user's info and id are
 * loaded. Collection events (toggle, create, update, remove, count decrement) run only if
 * UserContext.checkLogin(uid) passes. They edit momentsList in place and then publish a copy to
 * interestState. Moment events edit moments and post a UState update through SetLoadedPostsState
 * or RemoveMomentState. User, block and like events go through the view model, story upserts go to
 * the IrlFeedViewModel attachment, and any other event type is ignored.
 */
package pdb.app.user

import pdb.app.common.UserContext
import unnamed.CollectionCreated
import unnamed.BusEvent
import unnamed.CollectionCountDecrementEvent
import unnamed.CollectionItemType
import unnamed.CollectionRemovedEvent
import unnamed.IrlFeedViewModel
import unnamed.ItemRemovedEvent
import unnamed.LikeVoteOp
import unnamed.MomentAddedEvent
import unnamed.MomentRemovedEvent
import unnamed.ResultState
import unnamed.StoryUpsertEvent
import unnamed.ToggleCollectionEvent
import unnamed.CollectionUpdated
import unnamed.BlockedUserEvent
import unnamed.UserUnblockedEvent
import unnamed.UserUpdatedEvent
import unnamed.success

internal class EventHandler(
    private val viewModel: HomeUserProfileViewModel,
) : (BusEvent) -> Unit {
    override operator fun invoke(event: BusEvent) {
        // A null result or a null id drops the event with no effect.
        val info = viewModel.currentUserFlow.value.result
            ?: return
        val uid = info.id() ?: return
        // Branches are tested in order, so the first matching event type wins.
        when {
            event is ToggleCollectionEvent -> {
                if (!UserContext.checkLogin(uid)) {
                    return
                }

                // Profile and subcategory toggles only refresh recommendations; no local list is
                // edited.
                if (event.itemType == CollectionItemType.PROFILE.text){
                    viewModel.refreshRecommendations(uid)
                } else if (event.itemType == CollectionItemType.SUBCATEGORY.text){
                    viewModel.refreshRecommendations(uid)
                } else if (event.itemType == CollectionItemType.POST.text || event.itemType == CollectionItemType.ANALYSIS.text){
                    // 找到 iflCollection 中对应的 Collection 并修改
                    val iflCollectionIndex = viewModel.momentsList.indexOfFirst {
                        it.id() == event.itemId
                    }
                    // A toggle for an item id that is not in momentsList changes nothing.
                    if (iflCollectionIndex < 0) {
                        return
                    }

                    val iflCollection = viewModel.momentsList[iflCollectionIndex]
                    val newCollection = iflCollection.copy()
                    // added true adds one item and false removes one: a count of 5 becomes 6 or 4.
                    if (event.added) {
                        newCollection.increaseItemCount(1)
                    } else {
                        newCollection.increaseItemCount(-1)
                    }
                    viewModel.momentsList[iflCollectionIndex] = newCollection
                    // Publishes a new list copy, so observers never hold the mutable momentsList
                    // itself; the other collection branches do the same.
                    viewModel.interestState.value = ResultState.success(viewModel.momentsList.toMutableList())
                }
            }

            event is CollectionCreated -> {
                if (!UserContext.checkLogin(uid)) {
                    return
                }

                // Created collections are appended at the end, with no duplicate check.
                viewModel.momentsList.add(event.collection)
                viewModel.interestState.value = ResultState.success(viewModel.momentsList.toMutableList())
            }

            event is CollectionUpdated -> {
                if (!UserContext.checkLogin(uid)) {
                    return
                }

                val iflCollectionIndex = viewModel.momentsList.indexOfFirst {
                    it.id == event.id
                }
                if (iflCollectionIndex < 0) {
                    return
                }

                val iflCollection = viewModel.momentsList[iflCollectionIndex]
                // Only title and description change; every other field comes from the existing
                // collection.
                val newCollection = iflCollection.copy(
                    title = event.title,
                    description = event.description
                )
                viewModel.momentsList[iflCollectionIndex] = newCollection
                viewModel.interestState.value = ResultState.success(viewModel.momentsList.toMutableList())
            }

            event is CollectionRemovedEvent -> {
                if (!UserContext.checkLogin(uid)) {
                    return
                }

                // Removes every collection with the matching id, and republishes interestState
                // even when nothing matched.
                viewModel.momentsList.removeAll(CollectionMatchesEvent(event))
                viewModel.interestState.value = ResultState.success(viewModel.momentsList.toMutableList())
            }

            event is CollectionCountDecrementEvent -> {
                if (!UserContext.checkLogin(uid)) {
                    return
                }

                val collectionIndex = viewModel.momentsList.indexOfFirst {
                    it.id() == event.collectionId
                }
                if (collectionIndex < 0) {
                    return
                }

                val collection = viewModel.momentsList[collectionIndex]
                val newCollection = collection.copy()
                // Always subtracts exactly one: a count of 3 becomes 2.
                newCollection.increaseItemCount(-1)
                viewModel.momentsList[collectionIndex] = newCollection
                viewModel.interestState.value = ResultState.success(viewModel.momentsList.toMutableList())
            }

            event is UserUpdatedEvent -> {
                val userId = event.userId
                val my = viewModel.currentUserFlow.value.result?.id
                // Only an update for the shown user reaches userRepository, which is given the
                // cached user object; a missing result ends the handler.
                if (userId == my) {
                    viewModel.userRepository.updateUser(viewModel.currentUserFlow.value.result?: return)
                }
            }

            // Blocking or unblocking the shown user takes the same path and reloads their info.
            event is BlockedUserEvent -> {
                if (event.uid == uid) {
                    viewModel.loadUserInfoAndSync(uid)
                }
            }

            event is UserUnblockedEvent -> {
                if (event.uid == uid) {
                    viewModel.loadUserInfoAndSync(uid)
                }
            }

            event is MomentAddedEvent -> {
                // Events without a moment are skipped. New moments go to the head of the list.
                val post = event.moment ?: return
                viewModel.moments.add(0, post)
                viewModel.postScreenUpdate(SetLoadedPostsState(viewModel))
            }

            event is MomentRemovedEvent -> {
                // removeIf reports whether any moment matched, so the screen update is posted only
                // after a real removal.
                val isRemoved = viewModel.moments.removeIf { MomentPostMatcher(event).invoke(it) }
                if (isRemoved) {
                    viewModel.postScreenUpdate(RemoveMomentState(viewModel))
                }
            }

            event is ItemRemovedEvent -> {
                viewModel.removeItemById(event.a())
            }

            event is LikeVoteOp -> {
                // Like and vote operations go to the separate UiState, not to UState.
                viewModel.applyUiStateUpdate(EmitUiStateAction(event))
            }

            event is StoryUpsertEvent -> {
                // The cast requires the attachment registered under IrlFeedViewModel to be one, or
                // it throws.
                val attachment =
                    viewModel.userContext.getAttachment(IrlFeedViewModel::class.java) as IrlFeedViewModel
                attachment.upsertStory(event.story)
            }
        }
    }
}
