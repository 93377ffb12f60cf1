/*
 * Reducer that returns a copy of ChatUiState with commonInterest replaced. A null state throws at
 * the !! assertion.
 */
package pdb.app.chat

import unnamed.ChatUiState

/** 设置 commonInterest = value */
class CommonInterestClearer(private val commonInterest: String) : (ChatUiState?) -> ChatUiState {
    override operator fun invoke(state: ChatUiState?): ChatUiState = state!!.copy(commonInterest = commonInterest)
}
