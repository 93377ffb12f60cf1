/*
 * A function object that builds the text "sourceState " followed by the player state, only when it
 * is invoked.
 */
package pdb.app.base.wigets

import unnamed.MediaPlayer2

class SourceStateMessage(private val state: MediaPlayer2.State) : () -> String {
    override fun invoke(): String {
        return "sourceState $state"
    }
}
