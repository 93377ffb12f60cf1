package unnamed

/**
 * selectedId and mbti start as null, and equality compares all three fields.
 */
data class MbtiState(
    val mbtiList: List<MbtiUi>,
    val selectedId: String? = null,
    val mbti: String? = null
) : UiState {
    /** The picked type, as a list the MBTI grid checks items against. */
    val personalityList: List<MbtiUi>
        get() = mbtiList.filter { it.id == selectedId }

    /** The picture of the picked type, shown on the avatar step. */
    val avatarUrl: String?
        get() = personalityList.firstOrNull()?.image?.picURL
}
