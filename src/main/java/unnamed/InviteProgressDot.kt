package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R

/** One step of the invite progress: a dot, filled once that invite is done. */
@Composable
fun InviteProgressDot(filled: Boolean) {
    Box(
        modifier = Modifier
            .size(8.dp)
            .background(
                colorResource(if (filled) R.color.pbdgreen_04 else R.color.gray_04),
                CircleShape,
            )
    )
}
