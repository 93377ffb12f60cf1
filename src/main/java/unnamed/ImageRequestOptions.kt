package unnamed

typealias ImageRequestOptions = com.bumptech.glide.request.RequestOptions
