package pdb.app.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import pdb.app.R

/**
 * The inbox home tab: the user's notifications.
 */
class InboxV2Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored child is kept; only a first start adds one.
        if (savedInstanceState == null) {
            showNotifications()
        }
    }

    /**
     * Tapping the selected tab again reloads the list from the top.
     */
    fun onTabReselected() {
        if (isAdded && !childFragmentManager.isStateSaved) {
            showNotifications()
        }
    }

    private fun showNotifications() {
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, InboxNotifyFragment())
            .commit()
    }
}
