package unnamed

import pdb.app.network.ResultCursor
import pdb.app.network.ServiceFactory
import pdb.app.repo.user.User

/**
 * The users a mention can name: users whose name matches [search]'s keyword, a page at a time
 * (a null cursor asks for the first page).
 */
class UserSearchRepository {

    private val api by lazy { ServiceFactory.retrofit().create(SearchUserApi::class.java) }

    suspend fun search(keyword: String, cursor: String?): ResultCursor<List<User>> =
        api.searchGlobalUser(keyword, cursor.orEmpty())
}
