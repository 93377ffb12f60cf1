package pdb.app.chat.instant

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.common.BaseUserActivity
import pdb.app.wording.R
import unnamed.LoadState

/**
 * Waiting for an instant ("wonder") chat match: asks the server for a chat, opens it when one is
 * matched, and lets the user stop waiting. Non-premium users are sent to premium by the view
 * model when the server refuses the request.
 */
class InstantChatWaitingActivity : BaseUserActivity() {

    private val viewModel: InstantChatWaitingViewModel by viewModels()

    override fun onUserReady(savedInstanceState: Bundle?) {
        viewModel.loadChatInfo()
        setContent {
            val state by viewModel.uiStateFlow.collectAsState()
            LaunchedEffect(state.connectState) {
                if (state.connectState == LoadState.RESET) finish()
            }
            Column(
                modifier = Modifier.fillMaxSize().background(Color(0xFF101010)).padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
            ) {
                Text(stringResource(R.string.wonder_chat), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                when (state.connectState) {
                    LoadState.ERROR -> Text(
                        stringResource(R.string.wonder_chat_reconnect),
                        color = Color.White,
                        modifier = Modifier.clip(RoundedCornerShape(24.dp)).background(Color(0xFF2ECC71))
                            .clickable { viewModel.loadChatInfo() }.padding(horizontal = 24.dp, vertical = 12.dp),
                    )
                    else -> CircularProgressIndicator(Modifier.size(48.dp), color = Color.White)
                }
                Text(
                    stringResource(R.string.common_cancel),
                    color = Color.Gray,
                    modifier = Modifier.clickable { viewModel.startChat() }.padding(12.dp),
                )
            }
        }
    }
}
