/*
 * Predicate that keeps only feed events that are not CardItem instances.
 */
package unnamed

import pdb.app.chat.CardItem

object NonCardItemFilter : (FeedEvent) -> Boolean by  { it !is CardItem}
