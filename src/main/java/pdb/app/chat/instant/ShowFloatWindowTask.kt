/*
 * A callback that rebinds the instant-chat float windows. When isReset is set, it first clears
 * tracker state, cancels the timer and switches to EXIT mode. It then detaches and resets any
 * "instant_chat" view and rebinds any "instant_request" view to the tracker. That view is
 * collapsed unless byIntercept is set.
 */
package pdb.app.chat.instant

import floatwindow.FloatWindow

class ShowFloatWindowTask(
    private val isReset: Boolean,
    private val byIntercept: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (isReset) {
            // 重置状态，清空计时器
            InstantChatTracker.resetState()
            InstantChatTracker.cancelTimer()
            InstantChatTracker.setFloatState(InstantChatTracker.FloatMode.EXIT)
        }
        // 重置聊天悬浮窗
        (FloatWindow.instance.findView("instant_chat") as? InstantChatFloatView)?.let {
            InstantChatTracker.detachChatView(it)
            it.reset(isReset)
        }
        // 重新绑定邀请窗口
        (FloatWindow.instance.findView("instant_request") as? InstantRequestView)?.let {
            InstantChatTracker.bindRequestView(it)
            // 非拦截触发时重置标记
            if (!byIntercept) {
                it.state = it.state.copy(isExpanded = false)
            }
        }
    }
}
