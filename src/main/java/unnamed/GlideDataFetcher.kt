package unnamed

/** The cache key Glide uses for a model (a Uri, file or id) without its own key type. */
typealias GlideDataFetcher = com.bumptech.glide.signature.ObjectKey
