/*
 * No-op function object used as BubbleEntranceView's invalid-range callback.
 */
package pdb.app.fundation

object BubbleEntranceEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
