/*
 * Draws a chat section header: the given text as bold, centered 12sp text in the pbdgreen_04 color
 * resource, spanning the full width with 16dp padding at the sides and bottom and a larger 24dp
 * gap on top.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

@Composable
fun ChatHeader(text: String) =
    Text(
        modifier =
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 16.dp),
        text = text,
        color = colorResource(R.color.pbdgreen_04),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
