/*
 * Pairs a self-reported type with its cognitive functions and converts the type into per-letter
 * status.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep

import pdb.app.repo.Personality

@Keep
data class SelfReportedMBTI(
    val mbti: Personality,
    val functions: CognitiveFunctions
) {
    /**
     * Self reported letters are always assumed to be 100%.
     */
    fun toMbtiLetterStatus(): MbtiLetterStatus {
        // Entries map to slots by position; with only two entries, energy and information get a
        // letter and the later slots get an empty one.
        return MbtiLetterStatus(
            energy = LetterInfo(mbti.personality.getOrNull(0)?.toString() ?: "", 100.0),
            information = LetterInfo(mbti.personality.getOrNull(1)?.toString() ?: "", 100.0),
            decisions = LetterInfo(mbti.personality.getOrNull(2)?.toString() ?: "", 100.0),
            lifestyle = LetterInfo(mbti.personality.getOrNull(3)?.toString() ?: "", 100.0)
        )
    }
}
