package pdb.app.user.profile

// Does nothing; used where a callback is required.
object EmptyAction : () -> Unit {

    /**
     * Stateless singleton, so one instance serves every caller.
     */
    override fun invoke() {
    }
}
