/*
 * Sends a like for the given user id through UserApi and then shows a success toast.
 */
package pdb.app.user.irl.editor

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.wording.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.ApiProvider
import unnamed.UserApi
import unnamed.handleError

suspend fun likeUser(userId: String) {
    // The API client, the request and the error handling run on the IO dispatcher; the toast line
    // runs only after this block returns, back on the caller's context.
    withContext(Dispatchers.IO) {
        val api = ApiProvider.retrofit().create(UserApi::class.java)
        val result = api.likeUser(userId = userId)
        result.error.handleError()
    }
    // The toast is shown once the request has finished, whatever its outcome.
    AppToast.showSuccessResource(R.string.online_interest_user_liked)
}
