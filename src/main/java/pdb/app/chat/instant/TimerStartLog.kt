/*
 * Holds the stop time and formats it only when invoked, so the message text is built on demand.
 */
package pdb.app.chat.instant

import unnamed.DateFormatter

/**
 * 設置並啟動計時器的日誌
 */
class TimerStartLog(private val stopTime: Long) : () -> String {
    override fun invoke(): String {
        return "setAndStartTimer ${DateFormatter.format(stopTime)}"
    }
}
