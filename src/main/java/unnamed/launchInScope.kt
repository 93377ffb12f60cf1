package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.wigets.PBDEditTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches block on the main thread in the fragment's lifecycle scope.
 */
fun Fragment.launchInScope(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)

/**
 * Takes focus and opens the keyboard for the box in scope (delayShowIme), so typing starts there
 * while scope lives.
 */
fun PBDEditTextView.launchInScope(scope: CoroutineScope) = delayShowIme(scope)
