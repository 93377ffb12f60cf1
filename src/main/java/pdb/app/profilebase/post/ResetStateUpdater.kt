/*
 * Returns a copy of the post state with signDataVerified set back to false.
 */
package pdb.app.profilebase.post

import unnamed.PostState

object ResetStateUpdater : (PostState) -> PostState {
    override fun invoke(state: PostState): PostState {
        return state.copy(
            signDataVerified = false,
        )
    }
}
