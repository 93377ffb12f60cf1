/*
 * A Compose-backed title view that shows a line of text styled from an IMConnectTitleState. Next
 * to the text it shows an animated progress indicator while the chat connection is not Connected.
 * Assigning state writes a Compose mutable state, so Content recomposes with the new text, style
 * and connection status.
 */
package pdb.app.chat

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.getstream.chat.android.models.ConnectionState
import pdb.app.compose.WrapperComposeView
import unnamed.IMConnectTitleSingletons
import unnamed.IMConnectTitleState

class IMConnectTitleView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
  private val stateHolder = mutableStateOf(IMConnectTitleState())
  private val showProgressState = mutableStateOf(false)
  private var showProgress: Boolean
    get() = showProgressState.value
    set(value) {
      showProgressState.value = value
    }
  /**
   * Assigning this replaces the whole state object and triggers recomposition. It is the only
   * public input to this view.
   */
  var state: IMConnectTitleState
    get() = stateHolder.value
    set(value) {
      stateHolder.value = value
    }

  @Composable override fun Content() {
    Row(
      horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
      Text(
        text = state.text, modifier = Modifier.align(Alignment.CenterVertically), style = state.style
      )
      // This is derived from imState on every composition, so any connection state other than
      // Connected shows the progress content.
      showProgress = state.imState != ConnectionState.Connected
      AnimatedVisibility(visible = showProgress, modifier = Modifier.align(Alignment.CenterVertically), content = IMConnectTitleSingletons.progressContent)
    }
  }
}
