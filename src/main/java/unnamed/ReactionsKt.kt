/*
 * Updates a chat message's reaction data (counts, scores, latest and own reactions) when a
 * reaction is added or removed. Each step copies those four fields into a ReactionState, builds
 * new maps and lists from it, and copies the result back into a new Message. Count and score
 * entries that drop to zero or below are removed.
 */
package unnamed

import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction

internal fun Message.addReaction(reaction: Reaction, enforceUnique: Boolean): Message {
    val oldState = ReactionState(reactionCounts, reactionScores, latestReactions, ownReactions)
    // With enforceUnique, the user's earlier reactions are removed before the new one is added, so
    // the new reaction replaces them.
    val newState = if (enforceUnique) {
        oldState.removeUserReactions(reaction.userId)
    } else {
        oldState
    }
    val messageReactions = newState.latestReactions + reaction
    val ownReactions = newState.ownReactions + reaction
    // A type missing from the map starts at 0, so a first "like" gives like:1, and like:2 becomes
    // like:3.
    val messageReactionCounts = newState.reactionCounts + (reaction.type to ((newState.reactionCounts[reaction.type] ?: 0) + 1))
    // The score grows by the reaction's own score, not by 1.
    val messageReactionScores = newState.reactionScores + (reaction.type to ((newState.reactionScores[reaction.type] ?: 0) + reaction.score))

    val protoNewState = newState.copy(
        latestReactions = messageReactions,
        ownReactions = ownReactions,
        reactionCounts = messageReactionCounts,
        reactionScores = messageReactionScores
    )
    return copy(
        reactionCounts = protoNewState.reactionCounts,
        reactionScores = protoNewState.reactionScores,
        latestReactions = protoNewState.latestReactions,
        ownReactions = protoNewState.ownReactions,
    )
}

private fun ReactionState.removeUserReactions(userId: String): ReactionState {
    // Counts and scores are reduced per type by all own reactions, whichever user they belong to.
    // Only the latest list is filtered by userId.
    val ownReactionsMap = ownReactions.groupBy { it.type }
    val messageReactions = latestReactions.filter { it.userId != userId }

    // Example: like:3 with one own like gives like:2, while like:1 drops the entry.
    val messageReactionCounts = reactionCounts.map {
        (ownReactionsMap[it.key]?.let { reactions ->
            it.key to (it.value - reactions.size)
        } ?: it.key to it.value)
    }.filter { it.second > 0 }.toMap()

    val messageReactionScores = reactionScores.map {
        (ownReactionsMap[it.key]?.let { reactions ->
            it.key to (it.value - reactions.sumOf { it.score })
        } ?: it.key to it.value)
    }.filter { it.second > 0 }.toMap()
    return this.copy(
        reactionCounts = messageReactionCounts,
        reactionScores = messageReactionScores,
        latestReactions = messageReactions,
        ownReactions = listOf()
    )
}

internal fun Message.removeReaction(reaction: Reaction): Message {
    val oldState = ReactionState(reactionCounts, reactionScores, latestReactions, ownReactions)

    // A match needs both the same type and the same user as the given reaction.
    val matchedReactions = oldState.ownReactions
        .filter { it.type == reaction.type && it.userId == reaction.userId }
        .toSet()
    val messageReactions = oldState.latestReactions.filterNot { it.type == reaction.type && it.userId == reaction.userId }
    val ownReactions = oldState.ownReactions - matchedReactions

    // Each type with a match loses exactly 1, however many own reactions matched.
    val messageReactionCounts = oldState.reactionCounts.map {
        (matchedReactions.find { reaction -> it.key == reaction.type })?.let { reactions ->
            it.key to (it.value - 1)
        } ?: it.key to it.value
    }.filter { it.second > 0 }.toMap()

    // The score drops by the first matched reaction's score, so love:2 minus a score-2 love
    // removes the entry.
    val messageReactionScores = oldState.reactionScores.map {
        (matchedReactions.find { reaction -> it.key == reaction.type })?.let { reaction ->
            it.key to (it.value - reaction.score)
        } ?: it.key to it.value
    }.filter { it.second > 0 }.toMap()

    val protoNewState = oldState.copy(
        latestReactions = messageReactions,
        ownReactions = ownReactions,
        reactionCounts = messageReactionCounts,
        reactionScores = messageReactionScores
    )

    return copy(
        reactionCounts = protoNewState.reactionCounts,
        reactionScores = protoNewState.reactionScores,
        latestReactions = protoNewState.latestReactions,
        ownReactions = protoNewState.ownReactions,
    )
}
