package unnamed

import androidx.lifecycle.Lifecycle

/**
 * A per-user part that UserContext keeps by its class; attach() hands it the user's lifecycle.
 */
interface ContextAttachment {
    fun onAttach(lifecycle: Lifecycle) {}
}
