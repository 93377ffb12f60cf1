package unnamed

/**
 * What an uploaded image is for; [type] is the "bizType" sent when asking for an upload sign
 * (0 is a plain image).
 */
enum class BizType(val type: Int) {
    Normal(0),
    PostImage(1),
    PostReplyImage(2),
    IRLOrigin(3),
    IRLPreview(4)
}
