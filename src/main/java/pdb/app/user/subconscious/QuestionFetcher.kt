/*
 * Fetches one page of question cards, using the view model's nextCursor as read at call time.
 */
package pdb.app.user.subconscious

import pdb.app.network.ResultCursor
import pdb.app.repo.subconscious.QuestionCard

import unnamed.FortuneApi

class QuestionFetcher(private val viewModel: SubconsciousViewModel) {
    suspend operator fun invoke(api: FortuneApi): ResultCursor<List<QuestionCard>> = api.getQuestions(viewModel.nextCursor)
}
