package pdb.app.onboarding

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Small top-level helpers that read and write Compose state holders for boolean and int values.

fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeBooleanState(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

fun readIntState(state: MutableIntState): Int {
    // intValue reads the primitive Int directly, avoiding the boxing that a MutableState<Int>
    // value would need.
    return state.intValue
}

fun writeIntState(state: MutableIntState, v: Int) {
    state.intValue = v
}
