package unnamed

typealias Charsets2 = com.bumptech.glide.load.Key
