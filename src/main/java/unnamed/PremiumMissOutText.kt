/*
 * Draws the miss-out line as a row child: gray, semi-bold, centered 14sp text, vertically centered
 * in the row.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.wording.R

@Composable
fun RowScope.PremiumMissOutText() {
    Text(
        stringResource(R.string.premium_offer_off_miss_out),
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .padding(horizontal = 24.dp)
            .padding(vertical = 13.dp),
        color = colorResource(color.gray_04),
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
