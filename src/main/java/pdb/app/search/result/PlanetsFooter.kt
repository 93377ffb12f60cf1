/*
 * Draws a small, centered, gray trademark line that closes the planets list.
 */
package pdb.app.search.result

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/** The closing line under the planets of the search starter, with room below the last row. */
@Composable
fun PlanetsFooter() {
    // The top padding separates the line from the last planet, and the larger bottom padding lets
    // the list's end scroll above the screen's lower edge.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The Box centers the text block; textAlign also centers each line if the text wraps in a
        // narrow width.
        Text(
            "Personality Database™",
            color = colorResource(R.color.gray_04),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
    }
}
