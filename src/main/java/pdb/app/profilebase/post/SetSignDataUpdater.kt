/*
 * Stores the given sign data in the post state and marks it verified; ResetStateUpdater undoes the
 * flag.
 */
package pdb.app.profilebase.post

import unnamed.PostState
import unnamed.SignData

class SetSignDataUpdater(private val signData: SignData) : (PostState) -> PostState {
    override fun invoke(state: PostState): PostState {
        return state.copy(
            signData = signData,
            signDataVerified = true,
        )
    }
}
