/*
 * Pairs one color for light mode with one for dark mode.
 */
package pdb.app.repo.common

import androidx.annotation.Keep

@Keep
data class ColorWithMode(
    val light: ColorInfo,
    val dark: ColorInfo
)
