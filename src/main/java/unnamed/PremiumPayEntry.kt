/*
 * Each entry supplies a composable that runs inside an AnimatedVisibilityScope, so the caller
 * decides when it appears. The single entry shows a white pill button that opens the premium
 * paywall through Router.toPremium with no source.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.router.Router
import pdb.app.wording.R

/** Entry points that lead to the premium paywall; each gives the composable that opens it. */
enum class PremiumPayEntry {
    /** "Get my badge" in the pro badge popup. */
    PremiumBadgeInPopup;

    /**
     * The content is returned as a lambda rather than drawn here, so the caller can place it in
     * its own AnimatedVisibility. The modifiers come before the padding, so the white pill and the
     * tap area both cover the padded size.
     */
    fun getContent(): @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(R.string.premium_popup_get_my_badge),
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(24.dp))
                .onClick { Router.toPremium(null) }
                .padding(horizontal = 32.dp, vertical = 12.dp),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
