/*
 * Resolves a share link for the user and stores it in the model's collectionId. It uses the
 * server's link when one is found and otherwise builds one locally from the user id.
 */
package pdb.app.user

import pdb.app.repo.share.ShareLinkData
import unnamed.ServiceFactory
import unnamed.ShareLinkApi
import unnamed.ShareLinks
import unnamed.UserSettingPage

class ShareLinkCoroutine(private val userId: String, private val model: HomeUserProfileViewModel) {

    suspend fun run() {
        val api = ServiceFactory.retrofit().create(ShareLinkApi::class.java)
        val result = api.fetchShareLink(bizType = UserSettingPage.USER.text, bizId = userId)
        // The cast throws if data is null or of another type.
        val data = result.data as ShareLinkData
        model.collectionId = if (data.found) {
            data.link()
        } else {
            ShareLinks.buildUserShareLink(userId = userId)
        }
    }

}
