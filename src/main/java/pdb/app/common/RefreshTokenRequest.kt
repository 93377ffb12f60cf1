/*
 * Decides, while locked on the shared HTTP client, whether to refresh the auth token or skip
 * because the stored expiry is still in the future.
 */
package pdb.app.common

import pdb.app.network.RefreshTokenResult
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.DateFormatter
import unnamed.ServiceFactory
import unnamed.TokenRefresher

private suspend fun refreshTokenRequest(context: UserContext, token: String): RefreshTokenResult? {
    val client = ServiceFactory.okHttpClient()
    synchronized(client) {
        // Skipping is allowed only while the sync counter is below 5, and each skip raises it by
        // one. With the counter starting at 0, five calls in a row can skip; the sixth refreshes
        // whatever the expiry.
        if (context.getLastSyncTime() < 5) {
            if ((AppPreferences.getLong(
                    "expired_at"
                )) > System.currentTimeMillis()
            ) {
                AppLogger.log(
                    message = "RefreshToken expiredAt ${
                        DateFormatter.format(
                            AppPreferences.getLong(
                                "expired_at"
                            )
                        )
                    } now = ${DateFormatter.format(System.currentTimeMillis())}"
                )
                context.setLastSyncTime(context.getLastSyncTime() + 1)
                context.setRefreshing(false)
                // Null means no refresh happened. The refreshing flag is cleared so later
                // auth-invalid events are not held back.
                return null
            }
        }
        // Resetting before the refresh restarts the skip allowance.
        context.setLastSyncTime(0)
        return TokenRefresher.refreshToken(token)
    }
}
