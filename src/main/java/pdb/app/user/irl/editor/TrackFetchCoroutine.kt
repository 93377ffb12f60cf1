/*
 * Saves the given IRL track for the current user through the view model's irlRepository and
 * returns that repository's Result unchanged.
 */
package pdb.app.user.irl.editor

import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.repo.irl.IRLTrack

suspend fun trackFetch(model: StoryEditorViewModel, track: IRLTrack): Result<IRLTrack> {
    val repository = model.irlRepository
    val userId = UserContext.currentUserId()
    return repository.updateIrlTrack(userId, track)
}
