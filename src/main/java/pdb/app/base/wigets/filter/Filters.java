/*
 * Value holder pairing a filter list with a default index, where equality, hashing and the string
 * form all depend on both fields.
 */
package pdb.app.base.wigets.filter;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Filters {
    public final List filters;
    public final int defaultPIndex;

    public Filters(List filters, int defaultIndex) {
        this.filters = filters;
        this.defaultPIndex = defaultIndex;
    }

    public final int getDefaultPIndex() {
        return defaultPIndex;
    }

    public final List getFilters() {
        return filters;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Filters)) {
            return false;
        }

        Filters filters = (Filters) other;
        // Intrinsics.areEqual counts two null lists as equal and otherwise defers to the list's
        // equals, so lists with the same elements in the same order match.
        if (!Intrinsics.areEqual(this.filters, filters.filters)) {
            return false;
        }
        return this.defaultPIndex == filters.defaultPIndex;
    }

    @Override
    public int hashCode() {
        List list = filters;
        // A null list hashes as 0, so a null list with default index 2 hashes to 2.
        int hashCode = list == null ? 0 : list.hashCode();
        return hashCode * 31 + defaultPIndex;
    }

    @Override
    public String toString() {
        return "Filters(filter=" + filters + ", defaultPIndex=" + defaultPIndex + ")";
    }
}
