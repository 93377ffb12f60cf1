/*
 * Holds the chat title's text, its style and the connection state, with an empty, offline default.
 */
package unnamed

import androidx.compose.ui.text.TextStyle
import io.getstream.chat.android.models.ConnectionState

data class IMConnectTitleState(
    val text: String = "",
    val style: TextStyle = TextStyle(),
    val imState: ConnectionState = ConnectionState.Offline
)
