package pdb.app.inbox.chats

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.map
import pdb.app.network.BlurredRequestUnlockV2
import pdb.app.network.FortuneTellingConfig
import pdb.app.common.UserViewModel

/** State of the chats tab itself: the bubble tip and how often a blurred request may be revealed by an ad. */
class HomeChatsTabViewModel : UserViewModel() {

    /** Whether the tip pointing at the feeling bubble shows. */
    val showBubbleTip = MutableLiveData(false)

    /** How often a blurred request may be revealed by an ad, from the user's chat configs. */
    val revealConfig: BlurredRequestUnlockV2
        get() = userContext.userConfigState.value.chatConfig?.blurredRequestUnlockV2 ?: BlurredRequestUnlockV2()

    /** Set once the tab's first chats load is done; null before. */
    val loaded = MutableLiveData<Boolean>()

    fun loadedState(): LiveData<Boolean> = loaded

    /** The fortune-telling entrance of the chats list (shown, title, text), from the user's configs. */
    fun fortuneTellingConfig(): LiveData<FortuneTellingConfig?> = userContext.userConfigState.map { it.fortuneTellingConfig }.asLiveData()
}
