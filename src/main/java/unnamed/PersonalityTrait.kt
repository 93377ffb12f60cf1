package unnamed

/** A personality type and the typing system it belongs to (e.g. "INTJ" in "MBTI"). */
interface PersonalityTrait {
    val personality: String
    val system: String
}
