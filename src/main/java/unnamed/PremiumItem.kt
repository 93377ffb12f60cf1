/*
 * Draws one premium-styled text label inside a top-aligned Row, coloured with the app's dark
 * golden colour unless the caller passes another colour.
 */
package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

@Composable
fun PremiumItem(
    text: String,
    primaryColor: Color = colorResource(R.color.solid_viva_darkgolden)
) {
    Row(verticalAlignment = Alignment.Top) {
        // The 8dp horizontal padding sits on the Text, so the label takes 16dp more width than its
        // text.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = primaryColor,
            fontSize = 16.sp,
            letterSpacing = 0.48.sp
        )
    }
}
