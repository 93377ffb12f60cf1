/*
 * Insets animation bounds callback whose body ignores the bounds it receives.
 */
package pdb.app.user.irl.editor

import androidx.core.view.WindowInsetsAnimationCompat

object InsetsBoundsCallback : (WindowInsetsAnimationCompat.BoundsCompat) -> Unit {

    override fun invoke(it: WindowInsetsAnimationCompat.BoundsCompat) {
        // do nothing
    }
}
