/*
 * Writes the story's uid under the "uid" key of a tracking Bundle, replacing any earlier value.
 */
package pdb.app.user.irl

import android.os.Bundle
import unnamed.EditorStoryItem

class TrackReplyUid(
  private val profileStory: EditorStoryItem,
) : (Bundle) -> Unit {
  override fun invoke(track: Bundle) {
    track.putString("uid", profileStory.uid())
  }
}
