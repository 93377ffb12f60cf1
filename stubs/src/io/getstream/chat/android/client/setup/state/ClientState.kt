// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.setup.state.ClientState (the
// SDK is not served): the connected user and the connection state.
package io.getstream.chat.android.client.setup.state

import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class InitializationState { NOT_INITIALIZED, INITIALIZING, COMPLETE }

class ClientState internal constructor() {
    internal val userFlow = MutableStateFlow<User?>(null)
    internal val connectionFlow = MutableStateFlow<ConnectionState>(ConnectionState.Offline)
    internal val initializationFlow = MutableStateFlow(InitializationState.NOT_INITIALIZED)

    val user: StateFlow<User?> get() = userFlow
    val connectionState: StateFlow<ConnectionState> get() = connectionFlow
    val initializationState: StateFlow<InitializationState> get() = initializationFlow

    val isOnline: Boolean get() = connectionFlow.value == ConnectionState.Connected
    val isOffline: Boolean get() = connectionFlow.value == ConnectionState.Offline
    val isConnecting: Boolean get() = connectionFlow.value == ConnectionState.Connecting
    /**
     * Fixed at true in this stub, whereas the SDK's ClientState reports whether the device
     * currently has network access.
     */
    val isNetworkAvailable: Boolean get() = true
}
