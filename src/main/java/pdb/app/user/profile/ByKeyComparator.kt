/*
 * Orders ProfileDetailFragment order items ascending by their index, comparing through
 * compareValues.
 */
package pdb.app.user.profile

private object ByKeyComparator : Comparator<ProfileDetailFragment.OrderItem> {
    override fun compare(o1: ProfileDetailFragment.OrderItem, o2: ProfileDetailFragment.OrderItem): Int {
        return compareValues(o1.index, o2.index)
    }
}
