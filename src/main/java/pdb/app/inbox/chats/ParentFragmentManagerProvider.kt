/*
 * Returns the tab's parent fragment manager, reading it again on every invocation.
 */
package pdb.app.inbox.chats

import androidx.fragment.app.FragmentManager

internal class ParentFragmentManagerProvider(private val tab: HomeChatsV2Tab) : () -> FragmentManager {
    override fun invoke(): FragmentManager {
        return tab.getParentFragmentManager()
    }
}
