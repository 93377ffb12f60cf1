/*
 * Request body that carries a single feedback string.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class FeedbackBody(val feedback: String) {

    /**
     * The factory builds the two fixed feedback values, like and dislike, so callers don't type
     * the strings.
     */
    companion object Factory {
        fun like(): FeedbackBody = FeedbackBody("like")
        fun dislike(): FeedbackBody = FeedbackBody("dislike")
    }
}
