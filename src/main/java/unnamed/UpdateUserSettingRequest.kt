/*
 * Sends a user's boolean setting map to UserApi.updateUserSetting as a silent task that is off by
 * default and has a random id. Errors from the response go through handleError, and thrown
 * failures are reported.
 */
package unnamed

import pdb.app.network.ServiceFactory
import pdb.app.repo.user.UpdateUserSettingBody

class UpdateUserSettingRequest(
  val userId: String,
  val settingMap: Map<String, Boolean>,
  override val id: String = randomUuid(),
  override val isEnabled: Boolean = false,
  override val isSilent: Boolean = true
) : Task2 {

  override suspend fun submit2(silent: Boolean) {
    ServiceFactory.retrofit().create(UserApi::class.java).updateUserSetting(
      userId, UpdateUserSettingBody(settingMap)
    ).let {
      it.error.handleError(false)
    }
  }

  override fun onSuccess() {
  }

  override fun onError(t: Throwable) {
    t.reportError()
  }
}
