/*
 * Reads the user key of a JSON object into a UserInfo.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserData(@SerializedName("user") val userInfo: UserInfo)
