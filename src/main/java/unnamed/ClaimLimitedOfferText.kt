/*
 * Draws the limited-offer line as a row child: white, semi-bold, centered 16sp text, vertically
 * centered in the row and spanning its full width.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.wording.R

@Composable
fun RowScope.ClaimLimitedOfferText() {
    // The string is wrapped in an annotated string with no added styles, so it renders like plain
    // text.
    val claimLimitedOfferString =
        buildAnnotatedString { append(stringResource(R.string.premium_claim_limited_offer_x)) }

    Text(
        claimLimitedOfferString,
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(vertical = 2.dp),
        color = colorResource(color.white),
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
