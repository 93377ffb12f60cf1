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
    val coverModel: FieldState<Any> = FieldState(),
    val username: FieldState<String> = FieldState(),
    val mbti: FieldState<String> = FieldState(),
    val checkInState: FieldState<Boolean> = FieldState(),
    val loadState: LoadState = LoadState.NONE,
)
