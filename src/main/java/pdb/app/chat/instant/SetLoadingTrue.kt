/*
 * Can serve as any () -> Unit callback; each call writes true, whatever the current value.
 */
package pdb.app.chat.instant

/**
 * 將visibleLiveData設為真
 */
object SetLoadingTrue : () -> Unit {
    override fun invoke() {
        InstantChatTracker.visibleLiveData.value = true
    }
}
