/*
 * Copies a non-null between-state with the given common interest. A null input throws
 * NullPointerException through !!.
 */
package pdb.app.chat

import pdb.app.chat.ChatViewModel.BetweenState

class SetCommonInterest(
    private val commonInterest: String
) : (BetweenState?) -> BetweenState {
    override fun invoke(user: BetweenState?): BetweenState {
        return user!!.copy(
            commonInterest = commonInterest
        )
    }

}
