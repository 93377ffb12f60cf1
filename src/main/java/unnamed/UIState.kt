package unnamed

/**
 * 视图状态
 *
 * @param title      页面Title
 * @param username   用户输入
 * @param mbti       mbti类型
 */
data class UIState(
    val title: String? = null,
    val coverModel: FieldState = FieldState(),
    val username: FieldState = FieldState(),
    val mbti: FieldState = FieldState(),
    val checkInState: FieldState = FieldState(),
    val loadState: LoadState2 = LoadState2.NONE,
)
