/*
 * Thin suspend wrappers over a Retrofit UserRelationApi service, which is created lazily on the
 * first call, so ApiProvider's retrofit instance is only requested once a relation call runs.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.ApiProvider
import unnamed.RequestPayload
import unnamed.UserRelationApi

class UserRelationRepo {
    private val apiLazy = lazy { ApiProvider.The.retrofit().create(UserRelationApi::class.java) }
    private val api by apiLazy

    suspend fun blockUser(from: String, to: String) = api.blockUser(from, UserId(to))

    suspend fun updateRelation(from: String, to: String) = api.updateRelation(from, to)

    @Keep
    data class ReqBody(
        val targetUserID: String
    ) : RequestPayload
}
