/*
 * Declares a Retrofit endpoint that POSTs a user's push token to a push-service host. The host is
 * picked lazily from the staging preference, and every token URL is built from that chosen base.
 */
package pdb.app.notification

import pdb.app.network.bean.NoDataResult
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.AppPreferences

interface FcmTokenApi {

    @POST
    suspend fun uploadToken(
        @Url apiUrl: String = baseUrl + "/api/v1/fcm/tokens",
        @Body token: UserFCMToken
    ): NoDataResult

    companion object {
        // Resolved once; the chosen push domain is also registered with the API provider.
        val baseUrl by lazy {
            (if (AppPreferences.isApiStaging()) "https://push.alt-domain.example"
            else "https://push.main-domain.example").also { domain ->
                AppLogger.i("NET", "init pust domain $domain")
                ApiProvider.domains.add(domain)
            }
        }

        /**
         * Builds a per-user path, e.g. uid "42" ends in /api/v1/fcm/tokens/42.
         */
        fun tokenUrl(uid: String) =  baseUrl + "/api/v1/fcm/tokens/$uid"
    }
}
