/*
 * A state reducer that replaces a PaperPlaneState's paperPlane with the one carried in a network
 * result's data.
 */
package pdb.app.chat

import pdb.app.network.Result
import pdb.app.repo.paperplane.PaperPlaneData
import unnamed.PaperPlaneState

private class PaperPlaneUpdate(val result: Result<PaperPlaneData>) : Function1<PaperPlaneState, PaperPlaneState> {
    override fun invoke(state: PaperPlaneState): PaperPlaneState = state.copy(
        paperPlane = result.data.paperPlane,
    )
}
