/*
 * Holds an optional post, profile analysis and post reply, and any or all of them may be null.
 */
package pdb.app.repo.award

import androidx.annotation.Keep

import pdb.app.repo.analysis.ProfileAnalysis
import pdb.app.repo.post.Post
import pdb.app.repo.post.PostReply

@Keep
data class AwardSourcePin(
    val post: Post?,
    val analysis: ProfileAnalysis?,
    val postReply: PostReply?,
)
