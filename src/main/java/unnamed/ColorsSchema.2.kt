/*
 * Groups the Compose colors a screen theme supplies for background, text, actions and content
 * kinds into one value-compared data class.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class ColorsSchema(
    val bgColor: Color,
    val primaryTextColor: Color,
    val secondaryTextColor: Color,
    val highlightTextColor: Color,
    val actionColor: Color,
    val actionTextColor: Color,

    val bg01: Color,
    val planColor:Color,
    val wonderColor:Color,
    val storyColor: Color,
    val groupColor:Color
)
