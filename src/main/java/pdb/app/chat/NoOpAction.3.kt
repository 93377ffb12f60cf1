package pdb.app.chat

// Helper object for no-op actions
object NoOpAction : () -> Unit {
    /**
     * Passed as a SpanBuilder action where nothing should happen.
     */
    override fun invoke() {
        // No operation
    }
}
