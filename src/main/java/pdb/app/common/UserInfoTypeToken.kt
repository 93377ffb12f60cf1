/*
 * Captures the full UserInfo type so Gson can parse cached JSON into it.
 */
package pdb.app.common

import com.google.gson.reflect.TypeToken
import pdb.app.repo.user.UserInfo

internal class UserInfoTypeToken : TypeToken<UserInfo>() {
}
