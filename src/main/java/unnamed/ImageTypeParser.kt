package unnamed

typealias ImageTypeParser = com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
