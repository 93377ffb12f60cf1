package unnamed

/** Reports are filed against the same kinds of content as [ReportSource]. */
typealias ReportTargetType = ReportSource
