package pdb.app.common

/** Whether the app counts as signed in for a session context (see UserLoginCheck). */
object LoginState {
    /** A context exists and the user has not been logged out on this device only (fake logout). */
    fun isLoggedIn(context: UserContext?): Boolean = context != null && !UserContext.isFakeLogout
}
