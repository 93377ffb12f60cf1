/*
 * Learning and speaking language choices with their maximum counts.
 */
package pdb.app.network.bean

import androidx.annotation.Keep

@Keep
data class SelectedLanguages(
    val maxLearningLanguages: Int,
    val maxSpeakingLanguages: Int,
    val learning: List<Language>,
    val speaking: List<Language>
) {
    /**
     * True only when both lists are null or empty.
     */
    inline val isNotSet
        get() = learning.isNullOrEmpty() && speaking.isNullOrEmpty()
}
