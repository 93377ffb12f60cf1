/*
 * State transform that returns a copy of PostState with signDataVerified cleared to false.
 */
package pdb.app.profilebase.post

import unnamed.PostState

object ClearAllUpdater : (PostState) -> PostState {
    override fun invoke(state: PostState): PostState {
        return state.copy(
            signDataVerified = false,
        )
    }
}
