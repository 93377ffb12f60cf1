/*
 * Treats tab items as the same when their tabId values match.
 */
package pdb.app.community

val TabItemComparator = { new: HomeCommunityTab.TabItem, old: HomeCommunityTab.TabItem ->
  new.tabId == old.tabId
}
