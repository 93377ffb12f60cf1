/*
 * Pairs a community post with its list index and an on-screen offset.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import pdb.app.repo.community.CommunityPost

data class PopupState(val feed: CommunityPost, val index: Int, val offset: Offset)
