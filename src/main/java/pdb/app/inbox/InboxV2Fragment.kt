/*
 * Gives the inbox tab a FrameLayout whose id stays the same across view recreation and saved
 * state. It puts InboxChatsFragment into that container once, under a tag. On reselect it searches
 * the chats view depth-first for the first RecyclerView and smooth-scrolls it to position 0.
 */
package pdb.app.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * The inbox tab: the user's chats ([InboxChatsFragment]). Tapping the tab again brings the chats
 * back to the top.
 */
class InboxV2Fragment : Fragment() {

    /**
     * The field keeps the id while the fragment object lives, for example across a view rebuilt
     * from the back stack.
     */
    private var containerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment manager restores child fragments into their container by id, so a rebuilt
        // view must reuse the old id rather than a new one.
        if (containerId == View.NO_ID) {
            containerId = savedInstanceState?.getInt(CONTAINER_ID, View.NO_ID) ?: View.NO_ID
        }
        // A new id is generated only when neither the field nor the saved state holds one.
        if (containerId == View.NO_ID) containerId = View.generateViewId()
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CONTAINER_ID, containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tag check stops the fragment being added a second time when it already came back
        // from saved state.
        if (childFragmentManager.findFragmentByTag(CHATS) == null) {
            // commitNow adds the child at once, so onTabReselected can find it as soon as this
            // returns.
            childFragmentManager.beginTransaction()
                .replace(view.id, InboxChatsFragment(), CHATS)
                .commitNow()
        }
    }

    /** The tab was tapped while shown: scroll the chats to the top. */
    fun onTabReselected() {
        // Does nothing before the chats fragment has a view.
        val chats = childFragmentManager.findFragmentByTag(CHATS)?.view ?: return
        findRecycler(chats)?.smoothScrollToPosition(0)
    }

    private fun findRecycler(view: View): androidx.recyclerview.widget.RecyclerView? {
        if (view is androidx.recyclerview.widget.RecyclerView) return view
        if (view is ViewGroup) {
            // Children are visited in order and the first match is returned, so among several
            // lists the first one found is scrolled.
            for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    private companion object {
        const val CHATS = "inbox_chats"
        const val CONTAINER_ID = "inbox_container_id"
    }
}
