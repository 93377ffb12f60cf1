package unnamed

class UserStats(val users: List<StatsUserUi>?,
                val state: LoadState2 = LoadState2.NONE,
                val isAppend: Boolean = false) {

    /**
     * Value equality over users, state and isAppend, so snapshots with the same contents compare
     * equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is UserStats) {
            return false
        }
        if (users != o.users) {
            return false
        }
        if (!state.equals(o.state)) {
            return false
        }
        return isAppend == o.isAppend
    }

    override fun hashCode(): Int {
        // A null users list hashes as 0, which agrees with equals treating two null lists as
        // equal.
        var result = if (users == null) 0 else users!!.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + isAppend.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserStats(users=$users, state=$state, isAppend=$isAppend)"
    }
}
