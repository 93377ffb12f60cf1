/*
 * Holds a board's id, name, optional image and nullable posting permissions.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class DefaultBoard(
    val id: String,
    val name: String,
    val image: Image?,
    val canPostImage: Boolean?,
    val canPostAudio: Boolean?
)
