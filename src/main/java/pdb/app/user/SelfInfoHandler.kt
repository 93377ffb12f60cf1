/*
 * Applies user info to the profile fragment; a null value is ignored.
 */
package pdb.app.user

import pdb.app.repo.user.UserInfo

class SelfInfoHandler(private val fragment: UserProfileFragment) {

    suspend operator fun invoke(userInfo: UserInfo?) {
        userInfo ?: return
        fragment.applyUserInfo(userInfo)
    }
}
