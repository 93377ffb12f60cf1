/*
 * Describes one bubble card by id and mbti string, with an image, title, content and a button
 * whose text and jump link are kept together.
 */
package pdb.app.repo.connect

import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class BubbleItem(
    val id: String,
    val mbti: String,
    val image: Image,
    val title: String,
    val content: String,
    val buttonText: String,
    val buttonJumpLink: String
)
