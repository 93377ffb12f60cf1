package unnamed

typealias ImageRequestBuilder<T> = com.bumptech.glide.RequestBuilder<T>
