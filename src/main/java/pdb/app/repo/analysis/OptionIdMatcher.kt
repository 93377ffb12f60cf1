/*
 * Predicate that matches any Option whose id() equals the captured option's id, regardless of its
 * other fields.
 */
package pdb.app.repo.analysis

import pdb.app.base.wigets.OptionPickerListView.Option

class OptionIdMatcher(private val option: Option) : (Option) -> Boolean {

    override fun invoke(it: Option): Boolean {
        return it.id() == option.id()
    }
}
