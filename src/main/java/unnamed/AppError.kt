package unnamed

/** A server error with its code and message; see [pdb.app.network.bean.Error]. */
typealias AppError = pdb.app.network.bean.Error
