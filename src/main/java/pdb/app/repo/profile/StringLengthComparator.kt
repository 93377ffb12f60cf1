package pdb.app.repo.profile

import unnamed.compareNullable

/** Orders strings by length, longest first. */
class StringLengthComparator : Comparator<String> {
    /**
     * Swapping the arguments turns ascending length into longest first.
     */
    override fun compare(s1: String?, s2: String?): Int {
        return compareNullable(s2?.length, s1?.length)
    }
}
