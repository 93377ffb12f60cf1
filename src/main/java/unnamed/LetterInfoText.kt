package unnamed

import kotlin.math.roundToInt
import pdb.app.repo.profile.LetterInfo

/** Short labels of personality typings ("INTJ", "5w4", ...), in the given order. */
object LetterInfoText {
    /** The non-blank types of [traits]; null when no list is given. */
    fun toLabels(traits: List<PersonalityTrait>?): List<String>? =
        traits?.map { it.personality }?.filter { it.isNotBlank() }

    fun toTypingLabels(traits: List<PersonalityTrait>?): List<String>? = toLabels(traits)

    fun labelsOf(traits: List<PersonalityTrait>?): List<String>? = toLabels(traits)
}

/** A type letter of the profile's votes ("E"), or "-" while there is none. */
fun LetterInfo?.letterText(): String = this?.letter ?: "-"

/** The share of votes behind the letter ("62%"); null while there is none. */
fun LetterInfo?.letterTitle(): String? = this?.let { "${it.percent.roundToInt()}%" }

/** A letter without a majority of the votes is still in debate. */
fun LetterInfo.isDebating(): Boolean = percent <= 50.0
