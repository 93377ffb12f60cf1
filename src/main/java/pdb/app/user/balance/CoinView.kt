/*
 * A Compose-backed view that shows a coin icon and then the formatted balance amount in one row.
 * It recomposes whenever the given flow emits a new pair of icon link and balance.
 */
package pdb.app.user.balance

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import unnamed.CoinBalance
import kotlinx.coroutines.flow.Flow
import unnamed.formatCount

class CoinView(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
    val state: Flow<Pair<String?, CoinBalance>>
) : WrapperComposeView(context, attributeSet, style) {
    @Composable
    override fun Content() {
        // Until the flow's first emission, the row shows an empty icon link and an amount of 0.
        val s by state.collectAsState(Pair("", CoinBalance(0)))
        val (icon, tvPrice) = s
        Row(verticalAlignment = Alignment.Top) {
            // The icon is centred vertically and fixed at 20dp, with a 2dp gap before the text.
            // The text keeps the row's top alignment.
            AsyncImage(
                model = icon,
                contentDescription = "coin",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = 2.dp)
                    .requiredSize(20.dp)
            )
            Text(
                text = tvPrice.amount.formatCount(),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                color = colorResource(id = R.color.orange_04),
            )
        }
    }
}
