/*
 * A no-argument action whose invoke does nothing when called.
 */
package pdb.app.chat

object EmptyAction : () -> Unit { override fun invoke() {} }
