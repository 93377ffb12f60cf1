package pdb.app.user.irl.feed

// A no-op action
object NoOpAction : () -> Unit {

    /**
     * Single shared instance; invoking it has no effect.
     */
    override fun invoke() {

    }

}
