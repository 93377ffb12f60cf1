/*
 * Fetches a paper plane by id and passes any error to showError with false. It stores the plane on
 * the view model, then updates the read status from the same result.
 */
package pdb.app.chat

import unnamed.PaperPlaneApi
import unnamed.ServiceFactory
import unnamed.showError

private suspend fun ChatViewModel.loadPaperPlane(planeId: String) {
    val paperPlaneApi = ServiceFactory.getRetrofit().create(PaperPlaneApi::class.java)
    val result = paperPlaneApi.getPaperPlane(planeId)
    result.error.showError(false)

    val data = result.data
    paperPlane = data.paperPlane
    updatePaperPlaneReadStatus(result)
}
