package pdb.app.repo.analysis

/** A reply in an analysis thread (replies list, replies of a reply): the form the thread's list shows (CommentsAdapter, AnalysisCommentDetailViewModel sets its ids and margin). */
typealias ReplyResult = ProfileAnalysis
