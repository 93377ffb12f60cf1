package pdb.app.repo.user

/** The user whose PDB page is open. */
object CurrentUserTracker {
    @Volatile
    var currentUserId: String? = null
        private set

    fun setCurrentUser(userId: String?) {
        currentUserId = userId
    }
}
