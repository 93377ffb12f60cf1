package unnamed

import pdb.app.network.Result
import pdb.app.repo.auth.AuthResult
import pdb.app.repo.auth.Data
import pdb.app.repo.auth.EmailResult
import pdb.app.repo.auth.ReactiveData

/**
 * Keeps the session a login returns: the tokens and the user the launcher restores on the next
 * start.
 */
object AuthStore {
    fun save(data: Data) {
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("refresh_token", data.refreshToken)
        AppPreferences.putLong("expired_at", data.expiredAt)
        AppPreferences.putString("user_id", data.user.userID)
        AppPreferences.putString("user_name", data.user.userName)
        // A fresh login ends an earlier fake logout of this user.
        AppPreferences.putBoolean("isFakeLogout" + data.user.userID, false)
        ApiProvider.accessToken = data.accessToken
    }

    fun saveData(data: Data) = save(data)

    fun saveResult(result: Result<Data>) {
        result.data?.let { save(it) }
    }

    fun saveResult(result: AuthResult) = save(result.data)

    fun saveResult(result: EmailResult) = save(result.data)

    /**
     * The account of [data] is deleted but still in its grace period: the reactivation offer.
     */
    fun toReactiveData(data: Data?): ReactiveData? {
        if (data == null || !data.needReactivate) return null
        val auth = data.auth ?: return null
        return ReactiveData(auth, data.deleteDate, data.expireDate, data.user)
    }
}
