/*
 * Renders a loaded preview feed into the editor. It hides the mask editor, fills the story display
 * with the feed's stories, binds the user and track, starts playback and fills the more-info view.
 * For the track, the fragment's static track takes precedence and the feed's track is the
 * fallback.
 */
package pdb.app.user.irl.editor

import android.view.View
import androidx.core.view.updateLayoutParams
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.playTrack
import pdb.app.user.irl.createMoreInfoState
import unnamed.EditorStoryItem

internal class FeedStateRenderer(private val fragment: StoryEditorFragment, private val showBottomAction: Boolean) : (IRLFeed) -> Unit {
    override fun invoke(feed: IRLFeed) {
        val storyMaskEditor = fragment.binding.storyMaskEditor
        storyMaskEditor.setVisibility(View.GONE)
        fragment.binding.storyEditorDisplay.setStories(
            feed.irls?.map { EditorStoryItem(it, currentUserId = UserContext.getCurrentUserId()) }.orEmpty()
        )
        // Without bottom actions, the safe-space spacer collapses to zero height.
        if (!showBottomAction) {
            fragment.binding.bottomSafeSpace.updateLayoutParams {
                height = 0
            }
        }
        fragment.composeView
        fragment.binding.userName.text = feed.user.name()
        // Selected languages are passed only when the feed belongs to the current user. Otherwise
        // takeIf yields null.
        fragment.binding.storyEditorDisplay.bindUser(
            feed.user,
            fragment.getTrackFromStatic() ?: feed.track,
            true,
            selectedLanguages = UserContext.getOrRestoreContext().ensureUserInfoState().value?.selectedLanguages
                .takeIf { UserContext.isCurrentUser(feed.user.id) },
        )
        // Uses the same fallback as bindUser, so playback and the more-info view use the displayed
        // track.
        val track = fragment.getTrackFromStatic() ?: feed.track
        // The second argument is true only when volumeLiveData holds true, so a null value counts
        // as false.
        playTrack(track, fragment.volumeLiveData.value == true)
        // As above, languages are included only for the current user. The relation copy replaces
        // relationship with displayByShownId of the user's relationship type, or null if there is
        // no type.
        fragment.userMoreInfoView.setState(
            feed.user.createMoreInfoState(
                track,
                UserContext.getCoverUrl(),
                UserContext.getOrRestoreContext().ensureUserInfoState().value?.mbti(),
                true,
                feed.filterRelation.copy(relationship = feed.user.relationshipType?.displayByShownId),
                UserContext.getOrRestoreContext().ensureUserInfoState().value?.selectedLanguages
                    .takeIf { UserContext.isCurrentUser(feed.user.id) },
            )
        )
    }
}
