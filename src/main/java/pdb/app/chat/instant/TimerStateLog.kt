/*
 * Reads timerLiveData at call time; with no timer value it formats 0L instead.
 */
package pdb.app.chat.instant

import unnamed.DateFormatter

/**
 * 開始計時狀態
 */
object TimerStateLog : () -> String {
    override fun invoke(): String {
        val timer = InstantChatTracker.timerLiveData.value
        return "startTimer ${DateFormatter.format(timer?.time ?: 0L)}"
    }
}
