/*
 * Holds settings for the IRL feature, kept from shrinking; Kotlin callers omitting a parameter get
 * defaults such as a no-blur profile limit of three.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.repo.irl.IRLFeed

@Keep
data class IRLSettings(
    val enable: Boolean,
    val canChange: Boolean,
    val noBlurredProfileLimit: Int = 3,
    val enableDeezer: Boolean? = true,
    val freeReplyStory: Boolean? = false,
    val disableEmojiVote: Boolean = false,
    val guideFeed: IRLFeed? = null,
)
