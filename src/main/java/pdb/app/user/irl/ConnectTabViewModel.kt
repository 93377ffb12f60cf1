package pdb.app.user.irl

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.common.UserViewModel
import pdb.app.network.Result
import pdb.app.repo.connect.ConnectConfig
import unnamed.IRLApi
import unnamed.ServiceFactory

/** The connect tab's sub-tabs (which of meet, nearby and soul, and which one opens first). */
class ConnectTabViewModel : UserViewModel() {

    private val config = MutableStateFlow<Result<ConnectConfig>?>(null)

    fun connectConfigFlow(): StateFlow<Result<ConnectConfig>?> = config

    fun loadConfig() {
        viewModelScope.launch {
            runCatching { ServiceFactory.retrofit().create(IRLApi::class.java).getConnectConfig() }
                .onSuccess { config.value = it }
        }
    }
}
