/*
 * Feeds the profile pager one page per tab and keeps the host fragment's tab bar in step with the
 * same list. A new list enters through tabs(); the setter rebuilds the tab bar and notifies the
 * pager, and createFragment turns each tab's id into its page fragment.
 */
package pdb.app.user

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import pdb.app.user.premium.UserPremiumFragment
import unnamed.UserProfileTab
import unnamed.areListsEqualBy

class UserProfileTabsAdapter(private val fragment: UserProfileFragment) :
	PDBFragmentStateAdapter(fragment) {
	
	var tabs = emptyList<UserProfileTab>()
		private set(value) {
			// The tab bar is only rebuilt when the tab list really changed
			if (field.areListsEqualBy(value) { old, new -> old == new }) return
			field = value
			// Tabs are cleared and re-added in list order, so a tab's index matches its pager
			// position.
			binding().tabLayout.removeAllTabs()
			value.forEach {
				binding().tabLayout.addTab(binding().tabLayout.newTab().also { tab ->
					tab.setText(it.name)
					tab.setId(it.id)
				})
			}
			notifyDataSetChanged()
		}
	
	fun tabs(tabs: List<UserProfileTab>) {
		this.tabs = tabs
	}
	
	private fun binding() = UserProfileFragment.bindingOf(fragment)
	
	override fun getItemCount() = tabs.size
	
	override fun createFragment(position: Int): Fragment {
		val tab = tabs.getOrNull(position)?.id
		// A position past the list end gives a null id and, like any unknown id, reaches the
		// RuntimeException.
		return when {
			tab == R.id.tabAboutMe -> {
				AboutMeFragment.newInstance(UserProfileFragment.userIdOf(fragment))
			}
			tab == R.id.tabUserMoments -> {
				UserMomentsTabFragment.newInstance(UserProfileFragment.userIdOf(fragment), UserProfileFragment.tagOf(fragment))
			}
			tab == R.id.tabUserHobbies -> {
				UserHobbiesTabFragment.newInstance(UserProfileFragment.userIdOf(fragment))
			}
			tab == R.id.tabUserIRL -> {
				UserIRLTabFragment.newInstance(UserProfileFragment.userIdOf(fragment))
			}
			tab == R.id.tabUserPremium -> {
				UserPremiumFragment()
			}
			else -> throw RuntimeException("unsupported tab index of $position")
		}
	}
	
	override fun getItemId(position: Int): Long {
		// Equal tabs share a hashCode, so their item ids stay stable across list changes.
		return tabs[position].hashCode().toLong()
	}
}
