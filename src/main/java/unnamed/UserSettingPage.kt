package unnamed

/**
 * The kind of content an action is about; text is the name the server uses.
 */
enum class UserSettingPage(val text: String) {
    USER("user"),
    PROFILE("profile"),
    SUBCATEGORY("subcategory"),
    POST("post"),
    POST_REPLY("post_reply"),
    ANALYSIS("analysis"),
    ANALYSIS_REPLY("analysis_reply"),
    GROUP_CHAT("group_chat"),
    AI_FRIEND("ai_friend"),
    PROFILE_REACTION("profile_reaction"),
}
