/*
 * Holds a bubble's filter, title and optional image, with no behavior.
 */
package pdb.app.repo.common

import androidx.annotation.Keep

import pdb.app.network.bean.Image

@Keep
data class HappyBubble(
    val filter: String,
    val image: Image?,
    val title: String
)
