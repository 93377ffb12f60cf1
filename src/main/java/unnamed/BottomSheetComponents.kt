/*
 * Draws the frame of a bottom sheet: a column with 16dp rounded top corners filled with bgColor,
 * then a full-width strip holding a small centred drag handle, then the caller's content below it.
 * Both colours default to app color resources, and contentColor follows bgColor unless the caller
 * sets it.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import pdb.app.base.R

@Composable
fun BottomSheetDecor(
    modifier: Modifier = Modifier,
    bgColor: Color = colorResource(id = R.color.content_bg),
    contentColor: Color = bgColor,
    content: @Composable ColumnScope.() -> Unit
) {
    // The clip and background come before the caller's modifier via then, so any padding or size
    // the caller passes lands inside the rounded, coloured surface.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .background(bgColor)
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The strip takes contentColor so the handle area can match the content below when that
        // differs from bgColor. fillMaxWidth gives the handle's Center alignment the full width to
        // centre within.
        Box(
            modifier = Modifier
                .background(contentColor)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Drag handle
            Box(
                modifier = Modifier
                    .padding(vertical = 6.dp)
                    .width(32.dp)
                    .height(4.dp)
                    .align(Alignment.Center)
                    .background(
                        colorResource(id = R.color.gray_01).copy(alpha = 0.1f),
                        RoundedCornerShape(2.dp)
                    )
            )
        }

        // Content runs with this Column's scope as receiver, so it stacks under the handle strip,
        // top-start aligned.
        content.invoke(this)
    }
}
