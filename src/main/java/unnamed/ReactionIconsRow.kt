/*
 * Shows one ReactionIconItem per reaction summary in a full-width padded row, spread out with the
 * first and last items at the edges. Each item gets its own ReactionPickAction, which passes the
 * summary's reaction to onPickReaction. Each item also gets a ReactionActiveCheck, which compares
 * the summary's key with activeKey only when it is called.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R.color
import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.reaction.ProfileReactionSummary

@Composable
fun ReactionIconsRow(
    reactionIcons: List<ProfileReactionSummary>,
    onPickReaction: (ProfileReactionIcon) -> Unit,
    activeKey: String?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, end = 24.dp, top = 32.dp, bottom = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // List order is display order, and an empty list leaves an empty padded row.
        reactionIcons.forEach { reactionIcon ->
            ReactionIconItem(
                modifier = Modifier.clickable(ReactionPickAction(onPickReaction, reactionIcon)),
                icon = reactionIcon,
                textColor = colorResource(color.gray_02),
                showDetail = true,
                isActive = ReactionActiveCheck(reactionIcon, activeKey),
            )
        }
    }
}
