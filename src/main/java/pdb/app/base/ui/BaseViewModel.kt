/*
 * Holds a load state that starts at LoadState.NONE; subclasses write through state, while
 * collectors read stateFlow, the same flow typed read-only.
 */
package pdb.app.base.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.LoadState

abstract class BaseViewModel : ViewModel() {

    val className: String by lazy { this::class.java.simpleName }

    val state = MutableStateFlow(LoadState.NONE)

    val stateFlow: StateFlow<LoadState> = state
}
