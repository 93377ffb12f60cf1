package unnamed

/**
 * The kinds of content a save, award, share or event refers to; [text] is the name the server
 * uses for the kind ("source" / "type" fields).
 */
enum class GroupType(val text: String) {
    PROFILE("profile"),
    SUBCATEGORY("subcategory"),
    CATEGORY("category"),
    POST("post"),
    POST_REPLY("postReply"),
    ANALYSIS("analysis"),
    ANALYSIS_REPLY("analysisReply"),
    BOARD("board"),
    USER("user"),
    PROFILE_REACTION("profileReaction")
}
