/*
 * Validates email input: edits go into a StateFlow, and validation starts lazily, on first access,
 * with a 300 ms debounce into a boolean StateFlow.
 */
package pdb.app.login.email

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.regex.Pattern
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import unnamed.EmailMatcher
import unnamed.lazyNone

class EmailLoginViewModel : ViewModel() {
    private val emailState = MutableStateFlow<String?>(null)

    /**
     * A StateFlow ignores a value equal to its current one.
     */
    fun submitEmail(email: String?) {
        viewModelScope.launch {
            emailState.emit(email)
        }
    }

    /**
     * The first access starts the collector. The pending value is kept, since it is a StateFlow.
     */
    val validationFlow by lazyNone {
        val validationState = MutableStateFlow(false)
        val pattern = Pattern.compile(".+@([\\da-z](-[\\da-z])?)+(\\.{1,2}[a-z]+)+$")
        viewModelScope.launch {
            // Only input left unchanged for 300 ms is checked.
            emailState.debounce(300L).collect { email ->
                val nextValue = EmailMatcher.INSTANCE.matchesPattern(pattern, email)
                validationState.value = nextValue
            }
        }
        validationState.asStateFlow()
    }
}
