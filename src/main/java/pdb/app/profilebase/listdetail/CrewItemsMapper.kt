/*
 * Turns a crew into list rows: one name row for the crew, then its profiles in their order. It
 * returns a read-only copy.
 */
package pdb.app.profilebase.listdetail

import pdb.app.repo.profile.ProfileCrew

import unnamed.CrewNameItem
import unnamed.ResultItem

object CrewItemsMapper : (ProfileCrew) -> List<ResultItem> {
    override fun invoke(it: ProfileCrew): List<ResultItem> {
        val list = mutableListOf<ResultItem>()
        list.add(CrewNameItem(it.crew.name))
        list.addAll(it.profiles)
        return list.toList()
    }
}
