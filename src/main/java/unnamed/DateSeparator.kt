/*
 * Shows a full-width, centered label in small gray text, with padding on every side, for use as a
 * separator between groups of items.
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
fun DateSeparator(
    text: String
) {
    // The 24dp horizontal and 12dp vertical padding give the separator its spacing, so callers add
    // none of their own.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 12.dp),
        color = colorResource(id = R.color.gray_04),
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}
