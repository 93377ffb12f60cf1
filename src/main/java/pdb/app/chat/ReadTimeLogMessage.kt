/*
 * Lazily formats a read timestamp as a Date next to items[index], so index must lie within items
 * when invoked.
 */
package pdb.app.chat

import java.util.Date

import unnamed.MessageComponents

class ReadTimeLogMessage(
    private val readTime: Long,
    private val items: List<MessageComponents>,
    private val index: Int
) : () -> String {
    override fun invoke(): String {
        return "readAt: ${Date(readTime)}  ${items[index]}"
    }
}
