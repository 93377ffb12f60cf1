/*
 * Stores each reported height into the shared IntRef, overwriting the previous value.
 */
package pdb.app.chat

import kotlin.jvm.internal.Ref

class NavBarHeightUpdater(private val navBarHeight: Ref.IntRef) : (Int) -> Unit {
    override fun invoke(height: Int) { navBarHeight.element = height }
}
