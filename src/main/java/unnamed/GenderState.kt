package unnamed

/**
 * The user's gender and the gender they are interested in ("female", "male", "non-binary",
 * "everyone"); null until picked.
 */
data class GenderState(
    private val gender: String? = null,
    private val interest: String? = null,
) : UiState {
    fun selectedGender(): String? = gender

    fun selectedInterest(): String? = interest
}
