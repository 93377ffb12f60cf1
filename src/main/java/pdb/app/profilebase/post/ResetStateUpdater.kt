package pdb.app.profilebase.post

import unnamed.PostState

object ResetStateUpdater : (PostState) -> PostState {
    /**
     * Clears only the verified flag; the stored sign data is kept.
     */
    override fun invoke(p1: PostState): PostState {
        return p1.copy(
            signDataVerified = false,
        )
    }
}
