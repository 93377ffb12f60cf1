/*
 * Handles bus events for a reply held back until its reaction is confirmed. When a ReactionEvent
 * matches the pending reply's feed id and reaction key, the reply is sent again with the matching
 * input panel.
 */
package pdb.app.user.irl

import pdb.app.user.irl.feed.InputPanel

private class InputEventHandler(private val viewModel: HomeFeedsViewModel) :
        (BusEvent) -> Unit {

    override fun invoke(event: BusEvent) {
        if (event is ReactionEvent && event.feedId == viewModel.pendingReply?.feedId &&
            event.reactionKey == viewModel.pendingReply?.reactionKey
        ) {
            val pr = viewModel.pendingReply
            if (pr != null) {
                // A Boom reaction key picks the Boom panel, and any other key picks Super.
                val panel = if (pr.reactionKey == Reaction.Boom.key) {
                    InputPanel.PanelType.Boom
                } else {
                    InputPanel.PanelType.Super
                }
                viewModel.replyToStory(pr.story, pr.replyText, pr.replyPosition, panel, true)
            }
            // The pending reply is cleared after a match, so a later matching event cannot replay
            // it.
            viewModel.pendingReply = null
        }
    }
}
