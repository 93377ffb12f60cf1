/*
 * Stores each reported height into the shared navBarHeight reference.
 */
package pdb.app.user.irl.feed

import kotlin.jvm.internal.Ref

class NavBarHeightSetter(private val navBarHeight: Ref.IntRef) : (Int) -> Unit {
    override fun invoke(height: Int) {
        navBarHeight.element = height
    }
}
