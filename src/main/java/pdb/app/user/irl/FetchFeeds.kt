/*
 * Loads one page of feed profiles: it refreshes the user's own story repository, requests feeds
 * for the focused id, records the next cursor on the view model and maps each feed into a
 * FeedProfile. When nothing comes back and the preference check passes, it returns the current
 * user's own stories as a single profile instead.
 */
package pdb.app.user.irl

import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLFilterRelation
import unnamed.FeedProfile
import unnamed.AppPreferences
import unnamed.MyIrlRepository
import unnamed.StoryItem
import unnamed.throwIfError

internal class FetchFeeds(
    private val viewModel: HomeFeedsViewModel,
) {
    suspend fun run(): List<FeedProfile> {
        val repository = UserContext.current().getService(MyIrlRepository::class.java)
        repository.refresh()
        val resultCursor = viewModel.api.getIrlFeeds(viewModel.focusedId)
        // An error result becomes an exception here, so the cursor and data below are read only on
        // success.
        resultCursor.error.throwIfError()

        // The cursor is saved even when the page maps to an empty list or falls back to the user's
        // own stories.
        viewModel.setNextCursor(resultCursor.data.cursor.nextCursor)

        val feeds = resultCursor.data.result?.map { feed ->
            FeedProfile(
                id = feed.user.id,
                irls = feed.irls?.map {
                    // Each story keeps its feed owner's id as author; a null story list becomes an
                    // empty list.
                    StoryItem(it, authorId = feed.user.id)
                } ?: emptyList(),
                user = feed.user,
                track = feed.track,
                isReacted = feed.isReacted,
                filterRelation = feed.filterRelation.copy(relationship = feed.user.relationshipType?.display)
            )
        } ?: emptyList()

        // 没有动态时展示自己的 Story
        return if (feeds.isEmpty() && AppPreferences.isDisableIrlMarkRead()) {
            listOf(
                FeedProfile(
                    id = UserContext.currentUserId(),
                    irls = repository.myFeedState().value?.irls?.map {
                        StoryItem(it, authorId = UserContext.currentUserId())
                    } ?: emptyList(),
                    user = repository.myFeedState().value?.user ?: UserContext.current().userState().value!!,
                    track = repository.myFeedState().value?.track,
                    filterRelation = IRLFilterRelation(
                        isCommentsFiltered = true,
                        isReacting = true,
                        isSharing = true,
                    ),
                ),
            )
        } else feeds
    }
}
