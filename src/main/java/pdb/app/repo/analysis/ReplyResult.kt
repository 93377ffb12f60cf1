package pdb.app.repo.analysis

/** A reply in an analysis thread (replies list, replies of a reply): the preview form of a reply. */
typealias ReplyResult = PreviewReply
