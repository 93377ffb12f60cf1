/*
 * Centers the app bar title in the enclosing box, using the awards label when isMine is true and
 * the awards-received label otherwise.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import pdb.app.wording.R

@Composable
fun BoxScope.AwardCenterTitle(isMine: Boolean) {
    AppBarComponents.Title(
        modifier = Modifier.align(Alignment.Center),
        title = if (isMine) {
            stringResource(R.string.awards)
        } else {
            stringResource(R.string.awards_received)
        },
    )
}
