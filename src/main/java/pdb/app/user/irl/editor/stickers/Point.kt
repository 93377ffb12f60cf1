package pdb.app.user.irl.editor.stickers

import androidx.annotation.Keep

/** A sticker's centre as fractions (0..1) of the story's width ([x]) and height ([y]). */
@Keep
data class Point(
    val x: Double,
    val y: Double,
)
