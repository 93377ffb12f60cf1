/*
 * Describes a retryable background task that tells the server one target user's in-person profile
 * has been read, and logs the outcome through the success and error callbacks.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.repo.irl.IRLReadBody

private data class MarkProfileReadTask(
  val targetUserId: String,
  val userId: String,
  override val id: String = targetUserId,
  override val retryIfError: Boolean = true,
  override val oneshot: Boolean = false,
) : ReadTask {
  override suspend fun execute(force: Boolean) {
    // The API call runs on the IO dispatcher, and its error field is then passed through
    // checkError.
    withContext(Dispatchers.IO) {
      RetrofitGenerator.providerApi<IrlApi>()
        .markIrlRead(IRLReadBody(targetUserId))
        .error
        .checkError()
    }
  }

  override fun onSuccess() {
    Logger.e(Logger.DEFAULT_TAG, msg = "mark profile read of $targetUserId")
  }

  override fun onError(t: Throwable) {
    Logger.e(Logger.DEFAULT_TAG, msg = "mark profile read of $targetUserId error")
  }
}
