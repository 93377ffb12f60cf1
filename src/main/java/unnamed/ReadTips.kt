/*
 * Shows the read-tips text as a clickable, full-width, end-aligned 12sp label. The label is gray
 * when the model is dimmed and uses the premium color otherwise.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

@Composable
fun ReadTips(readTips: MessageComponents.ReadTipsModel, onClick: () -> Unit) {
    // The color is chosen only from the model's isDimmed result.
    val color = if (readTips.isDimmed()) {
        colorResource(R.color.gray_05)
    } else {
        colorResource(R.color.premium_main)
    }
    // The padding leaves 4dp above and 12dp on the other sides, and the whole padded area responds
    // to taps.
    Text(
        text = readTips.text(),
        modifier = Modifier.clickable(onClick).fillMaxWidth().padding(
            start = 12.dp,
            top = 4.dp,
            end = 12.dp,
            bottom = 12.dp
        ),
        color = color,
        fontSize = 12.sp,
        textAlign = TextAlign.End
    )
}
