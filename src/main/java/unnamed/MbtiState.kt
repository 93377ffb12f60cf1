package unnamed

/**
 * selectedId and mbti start as null, and equality compares all three fields.
 */
data class MbtiState(
    val mbtiList: List<MbtiUi>,
    val selectedId: String? = null,
    val mbti: String? = null
) : PageState2
