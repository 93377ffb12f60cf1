package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R

/**
 * The badge of a coin pack whose invites are all done: a check in the corner badge, framed by a
 * [borderWidth] dp border like the count badge it replaces.
 */
@Composable
fun TextWatcherEx(modifier: Modifier, borderWidth: Int) {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.ic_chekced),
        contentDescription = "done",
        tint = colorResource(R.color.pbdgreen_04),
        modifier = modifier
            .background(colorResource(R.color.content_bg), RoundedCornerShape(4.dp))
            .border(borderWidth.dp, colorResource(R.color.pbdgreen_04), RoundedCornerShape(4.dp))
            .padding(6.dp, 3.dp)
            .size(10.dp),
    )
}
