package unnamed

/** JoinBoardSheet posts the direct join (no approval asked) as JoinBoardTask. */
typealias JoinBoardTask = JoinBoardDirectTask
