/*
 * Sends the origin and preview metadata, with the labels serialized to JSON, to the API to create
 * or update a story. It reacts to two specific error codes and then hands the error to
 * handleError, with rethrowing turned off for those codes.
 */
package pdb.app.user.irl.editor

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.network.Result
import pdb.app.repo.irl.IRLBody
import pdb.app.repo.irl.Story
import pdb.app.user.irl.editor.stickers.LabelMeta
import pdb.app.wording.R

import unnamed.AppContextProvider
import unnamed.JsonProvider
import unnamed.ValueHolder
import unnamed.handleError

internal class SaveStoryRequest(
  private val storyId: String?,
  private val model: StoryEditorViewModel,
  private val originMetadata: ValueHolder<String>,
  private val previewMetadata: String,
  private val labelMeta: List<LabelMeta>,
  private val fromOnBoarding: Boolean,
) {
  suspend operator fun invoke(): Result<Story> {
    // This stays true unless the error code is one of the two codes handled below.
    var rethrow = true
    val service = model.apiService
    val body =
      IRLBody(
        storyMetadata = originMetadata.element,
        previewMetadata = previewMetadata,
        labels = JsonProvider.get().toJson(labelMeta),
        fromOnboarding = fromOnBoarding,
      )
    // No id yet means the story is created, otherwise the existing one is updated
    val request =
      when {
        storyId.isNullOrEmpty() -> service.createStory(body)
        else -> service.updateStory(storyId, body)
      }
    // E40642 resets the editor state through ClearLabels. E40641 shows the server message as a
    // warning toast, or the generic error string when that message is null.
    when (request.error.code) {
      "E40642" -> {
        model.emitUpdate(ClearLabels)
        rethrow = false
      }
      "E40641" -> {
        (request.error.message ?: AppContextProvider.get().getString(R.string.common_error_state))
          .let { AppToast.showWarningMessage(it) }
        rethrow = false
      }
    }
    // The request is returned as it is after handling, so callers still see its error.
    request.error.handleError(rethrowException = rethrow)
    return request
  }
}
