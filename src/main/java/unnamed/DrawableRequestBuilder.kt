package unnamed

/** A Glide request that loads into a drawable. */
typealias DrawableRequestBuilder = com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable>
