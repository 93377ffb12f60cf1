package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.Json

/**
 * userInfo is filled from the user key, not its property name.
 */
@Keep
data class UserData(@Json("user") val userInfo: UserInfo)
