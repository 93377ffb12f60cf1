/*
 * Another no-argument action that does nothing when it is invoked.
 */
package pdb.app.chat

object NoOpAction : () -> Unit { override fun invoke() {} }
