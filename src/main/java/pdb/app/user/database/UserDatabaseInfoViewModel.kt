package pdb.app.user.database

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.CategoryFilter
import pdb.app.base.ui.PagingState
import pdb.app.common.UserViewModel
import pdb.app.network.ResultCursor
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import unnamed.ApiProvider
import unnamed.CursorPages
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.ResultItem
import unnamed.hasError
import unnamed.toLoadState


/**
 * A user's database page, shared by the pages of UserDatabaseInfoFragment: the profiles they saved
 * (sortable) and their profile lists (subcategories), each paged by cursor.
 */
class UserDatabaseInfoViewModel : UserViewModel() {

    private interface Api {
        @GET("/api/v2/users/{userId}/saved/profiles")
        suspend fun profiles(@Path("userId") userId: String, @Query("sort") sort: String?, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Profile>>

        @GET("/api/v2/users/{userId}/saved/subcategories")
        suspend fun subcategories(@Path("userId") userId: String, @Query("sort") sort: String?, @Query("nextCursor") nextCursor: String?): ResultCursor<List<Subcategory>>
    }

    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    private val profilePages = CursorPages<Profile>()
    private val listPages = CursorPages<Subcategory>()

    /** The sort the saved profiles are asked in; the page first shows "most saved" (its sort menu's first choice). */
    private var sort: String = "saved"

    fun loadProfiles(userId: String): Flow<PagingState> = profilePages.load { _, cursor -> api.profiles(userId, sort, cursor) }

    fun profiles(): StateFlow<List<ResultItem>> = profilePages.state

    fun profilesTotal(): Flow<Int> = profilePages.total.filterNotNull()

    /** The next profile load starts from the first page in the sort of [filter]. */
    fun updateFilter(filter: CategoryFilter) {
        sort = when (filter.id()) {
            231 -> "letters_votes"
            232 -> "enneagram_votes"
            234 -> "new"
            235 -> "analyses"
            else -> "saved"
        }
        profilePages.reset()
    }

    fun loadProfileLists(userId: String): Flow<PagingState> = listPages.load { _, cursor -> api.subcategories(userId, null, cursor) }

    fun profileLists(): StateFlow<List<ResultItem>> = listPages.state

    fun profileListsTotal(): Flow<Int> = listPages.total.filterNotNull()
}
