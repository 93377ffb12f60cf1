/*
 * Draws a benefit line whose check mark takes the caller's colour while the text stays gray_01,
 * the opposite of PremiumItemText.
 */
package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One benefit line of the offer card, its check mark in the card's highlight colour.
 */
@Composable
fun PremiumOfferFeatureItem(text: String, color: Color) {
    // Centring vertically lines the 24dp icon up with a single line of text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The null description makes the icon decorative, so a screen reader reads only the text.
        Icon(
            imageVector = ImageVector.vectorResource(id = pdb.app.base.R.drawable.ic_chekced),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = color
        )
        // Only a start padding is set; the vertical spacing between lines is left to the parent.
        Text(
            text = text,
            fontSize = 16.sp,
            color = colorResource(id = pdb.app.base.R.color.gray_01),
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
