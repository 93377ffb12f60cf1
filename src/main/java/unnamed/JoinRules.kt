package unnamed

/**
 * Decides how a join request for a board goes. A board whose joinBoardStrategy asks for an
 * application, a join message or its rules to be read opens the join sheet; any other board is
 * joined at once by posting a [JoinBoardTask].
 */
object JoinRules {
    /** Strategies that need the join sheet (rules, reason, approval). */
    private val SHEET_STRATEGIES = setOf(
        "needapprove", "approve", "approval", "apply",
        "needjoinmessage", "message", "showrules", "rules", "dialog", "showdialog"
    )

    /** True when the user may join with one tap: the board has no constraints and no sheet strategy. */
    fun canJoinDirectly(board: BoardItem): Boolean {
        if (!board.canJoin()) return false
        if (!board.boardConstraints().isNullOrEmpty()) return false
        val strategy = board.joinBoardStrategy().trim().lowercase()
        return strategy !in SHEET_STRATEGIES
    }
}
