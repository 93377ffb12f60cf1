package pdb.app.chat.widgets

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow
import pdb.app.wording.R as WordingR
import unnamed.AdActionState
import unnamed.LoadState

/**
 * The sheet content that unlocks a blurred chat request: watch an ad (when the config allows and
 * an ad can be shown), get premium, or cancel.
 */
class RequestBlurActionView(
    context: Context,
    private val state: StateFlow<AdActionState?>,
) : AbstractComposeView(context) {

    private var onAdActionClick: (() -> Unit)? = null
    private var onByPremiumClick: (() -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null

    fun setOnAdActionClick(action: () -> Unit) {
        onAdActionClick = action
    }

    fun setOnByPremiumClick(action: () -> Unit) {
        onByPremiumClick = action
    }

    fun setOnCancelClick(action: () -> Unit) {
        onCancelClick = action
    }

    @Composable
    override fun Content() {
        val current by state.collectAsState()
        val value = current ?: return
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(Color.White)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Image(painterResource(value.iconRes), contentDescription = null, modifier = Modifier.size(96.dp))
            Text(value.title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            Text(value.description, fontSize = 14.sp, color = Color.Gray, textAlign = TextAlign.Center)
            val adEnabled = value.enableAdAction && value.adAvailable
            ActionButton(
                text = stringResource(
                    if (adEnabled) WordingR.string.chat_unlock_blur_request_ad_action
                    else WordingR.string.chat_unlock_blur_request_ad_disable_action
                ),
                background = if (adEnabled) Color(0xFF2ECC71) else Color.LightGray,
                loading = value.adActionLoadState == LoadState.LOADING,
                onClick = { if (adEnabled) onAdActionClick?.invoke() },
            )
            ActionButton(
                text = stringResource(WordingR.string.chat_channel_reveal_by_premium),
                background = Color(0xFFF5A623),
                loading = false,
                onClick = { onByPremiumClick?.invoke() },
            )
            Text(
                stringResource(WordingR.string.common_cancel),
                color = Color.Gray,
                modifier = Modifier.clickable { onCancelClick?.invoke() }.padding(8.dp),
            )
        }
    }

    @Composable
    private fun ActionButton(text: String, background: Color, loading: Boolean, onClick: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(background)
                .clickable(enabled = !loading, onClick = onClick)
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (loading) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            else Text(text, color = Color.White, fontWeight = FontWeight.SemiBold)
        }
    }
}
