package unnamed

/**
 * The page after the last loaded profile while more are coming: it shows [image] (the first story
 * of the profile before it) blurred; [isFromLargRegion] is false only when the feed is empty.
 */
data class LoadingFeedItem(val image: Any?, val isFromLargRegion: Boolean) : Identifiable {
    override val id: String
        get() = "loading"
}
