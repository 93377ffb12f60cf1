/*
 * A user reducer that copies the saved story's autoVerified and manualVerified values onto the
 * user, keeping the user's own value wherever the story's value is null.
 */
package pdb.app.user.irl.editor

import pdb.app.repo.irl.Story
import pdb.app.repo.user.UserInfo

internal class UpdateUserVerification(
  private val updatedStory: Story,
) : (UserInfo) -> UserInfo {
  override fun invoke(user: UserInfo): UserInfo {
    val manualVerified = updatedStory.manualVerified ?: user.manualVerified
    val autoVerified = updatedStory.autoVerified ?: user.autoVerified
    return user.copy(
      autoVerified = autoVerified,
      manualVerified = manualVerified,
    )
  }
}
