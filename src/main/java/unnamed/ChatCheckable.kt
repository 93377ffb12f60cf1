package unnamed

import android.app.Activity

/** A float view that hides while a chat screen is in front. */
interface ChatCheckable : ActivityAware {
    /** Whether [activity] shows a chat, so the view should hide there. */
    fun checkChatActivity(activity: Activity): Boolean

    override fun isHiddenIn(activity: Activity): Boolean = checkChatActivity(activity)
}

/** An activity that can show a chat inside it. */
interface ChatHostActivity {
    fun isChatShowing(): Boolean
}
