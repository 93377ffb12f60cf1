package unnamed

/** What an uploaded image is for; see [BizType]. */
typealias UploadCategory = BizType
