package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.repo.award.AwardSummaryUserList

/**
 * One-shot flow of the award summary of a post, comment or analysis ([source] is its group type
 * text, e.g. GroupType.ANALYSIS.text). A failed answer is thrown as [ApiError] (after the usual
 * error toast), so callers handle it in catch; an answer without data emits nothing.
 */
fun AwardApi.awardSummaryFlow(source: String, sourceId: String): Flow<AwardSummaryUserList> = flow {
    val result = getAwardSummaryUserList(source, sourceId)
    if (result.error.hasError()) throw ApiError(null, result.error)
    result.data?.let { emit(it) }
}
