/*
 * A bounds callback that ignores every bounds value it receives.
 */
package pdb.app.chat

import androidx.core.view.WindowInsetsAnimationCompat

object BoundsAnimationCallback : (WindowInsetsAnimationCompat.BoundsCompat) -> Unit { override fun invoke(bounds: WindowInsetsAnimationCompat.BoundsCompat) {} }
