/*
 * Carries a single integer count of tokens and nothing else.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class FortuneTokens(val tokens: Int)
