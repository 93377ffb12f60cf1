package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.repo.category.RecommendCategory

/**
 * The recommended categories of the Discover page ([type] null: all kinds), as one list. A failed
 * answer is thrown as [ApiError] after the usual error handling, so collectors handle it in
 * catch (the Discover view model uses handleErrors).
 */
fun categoriesFlow(api: CategoryApi, type: String?): Flow<List<RecommendCategory>> = flow {
    val result = api.getCategories(type)
    if (result.error.hasError(false)) throw ApiError(null, result.error)
    emit(result.data?.results.orEmpty())
}
