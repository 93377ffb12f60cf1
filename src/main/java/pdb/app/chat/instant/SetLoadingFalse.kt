/*
 * Can serve as any () -> Unit callback; each call writes false, whatever the current value.
 */
package pdb.app.chat.instant

/**
 * 將visibleLiveData設為假
 */
object SetLoadingFalse : () -> Unit {
    override fun invoke() {
        InstantChatTracker.visibleLiveData.value = false
    }
}
