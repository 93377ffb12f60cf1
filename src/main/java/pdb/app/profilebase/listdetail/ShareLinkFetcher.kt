/*
 * Requests the share link for a subcategory from the share API. Only when the response reports
 * that a link was found does it pass that link to the view model as its keyword.
 */
package pdb.app.profilebase.listdetail

import pdb.app.network.Result
import pdb.app.repo.share.ShareLinkData

import unnamed.ApiProvider
import unnamed.ShareLinkApi
import unnamed.UserSettingPage

suspend fun shareLinkFetcher(subcategoryId: String, viewModel: ProfileListDetailViewModel) {
    val shareApi = ApiProvider.retrofit().create(ShareLinkApi::class.java)
    val uri: Result<ShareLinkData> = shareApi.getShareLink(UserSettingPage.SUBCATEGORY.text, subcategoryId)
    if (uri.data.found) {
        viewModel.setKeyword(uri.data.link())
    }
}
