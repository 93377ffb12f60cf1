package unnamed

/**
 * The image disk caches; [dirName] is each one's folder under the app's cache directory.
 */
enum class CacheType(val dirName: String) {
    Default("image_manager_disk_cache"),
    PostImage("post_image_cache"),
    Story("story_image_cache"),
    Temp("temp_image_cache")
}
