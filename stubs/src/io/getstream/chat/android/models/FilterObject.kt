// Stand-in for the Stream Chat SDK's query filters (io.getstream.chat.android.models.FilterObject
// and Filters; the SDK is not served). Filters can be evaluated against a field lookup, which is how
// the in-memory chat backend answers queries.
package io.getstream.chat.android.models

/**
 * Builds query filters as an immutable tree that Filters creates and matches() walks: And, Or and
 * Nor combine their children, and the rest test one field through the lookup. FilterValues
 * compares values loosely: numbers by their double value, and booleans and other mixed kinds by
 * text, so eq("count", "3") matches the number 3. A missing field (null) fails every ordering
 * comparison, but it passes ne.
 */
sealed class FilterObject {
    /** True when the object whose fields [field] looks up passes this filter. */
    abstract fun matches(field: (String) -> Any?): Boolean
}

data class AndFilterObject(val filterObjects: Set<FilterObject>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = filterObjects.all { it.matches(field) }
}

data class OrFilterObject(val filterObjects: Set<FilterObject>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = filterObjects.any { it.matches(field) }
}

data class NorFilterObject(val filterObjects: Set<FilterObject>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = filterObjects.none { it.matches(field) }
}

data class ExistsFilterObject(val fieldName: String) : FilterObject() {
    override fun matches(field: (String) -> Any?) = field(fieldName) != null
}

data class NotExistsFilterObject(val fieldName: String) : FilterObject() {
    override fun matches(field: (String) -> Any?) = field(fieldName) == null
}

data class EqualsFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = FilterValues.equal(field(fieldName), value)
}

data class NotEqualsFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = !FilterValues.equal(field(fieldName), value)
}

data class ContainsFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = when (val v = field(fieldName)) {
        is Collection<*> -> v.any { FilterValues.equal(it, value) }
        is String -> v.contains(value.toString())
        else -> false
    }
}

data class AutocompleteFilterObject(val fieldName: String, val value: String) : FilterObject() {
    override fun matches(field: (String) -> Any?) = when (val v = field(fieldName)) {
        is Collection<*> -> v.any { it?.toString()?.contains(value, ignoreCase = true) == true }
        null -> false
        else -> v.toString().contains(value, ignoreCase = true)
    }
}

data class GreaterThanFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = FilterValues.compare(field(fieldName), value)?.let { it > 0 } ?: false
}

data class GreaterThanOrEqualsFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = FilterValues.compare(field(fieldName), value)?.let { it >= 0 } ?: false
}

data class LessThanFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = FilterValues.compare(field(fieldName), value)?.let { it < 0 } ?: false
}

data class LessThanOrEqualsFilterObject(val fieldName: String, val value: Any) : FilterObject() {
    override fun matches(field: (String) -> Any?) = FilterValues.compare(field(fieldName), value)?.let { it <= 0 } ?: false
}

data class InFilterObject(val fieldName: String, val values: Set<Any>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = when (val v = field(fieldName)) {
        is Collection<*> -> v.any { item -> values.any { FilterValues.equal(item, it) } }
        else -> values.any { FilterValues.equal(v, it) }
    }
}

data class NotInFilterObject(val fieldName: String, val values: Set<Any>) : FilterObject() {
    override fun matches(field: (String) -> Any?) = !InFilterObject(fieldName, values).matches(field)
}

/** Channels whose members are exactly the given users. */
data class DistinctFilterObject(val memberIds: Set<String>) : FilterObject() {
    override fun matches(field: (String) -> Any?) =
        (field("members") as? Collection<*>)?.map { it.toString() }?.toSet() == memberIds
}

object NeutralFilterObject : FilterObject() {
    override fun matches(field: (String) -> Any?) = true
}

object Filters {
    @JvmStatic fun neutral(): FilterObject = NeutralFilterObject
    @JvmStatic fun exists(fieldName: String): FilterObject = ExistsFilterObject(fieldName)
    @JvmStatic fun notExists(fieldName: String): FilterObject = NotExistsFilterObject(fieldName)
    @JvmStatic fun contains(fieldName: String, value: Any): FilterObject = ContainsFilterObject(fieldName, value)
    @JvmStatic fun and(vararg filters: FilterObject): FilterObject = AndFilterObject(filters.toSet())
    @JvmStatic fun or(vararg filters: FilterObject): FilterObject = OrFilterObject(filters.toSet())
    @JvmStatic fun nor(vararg filters: FilterObject): FilterObject = NorFilterObject(filters.toSet())
    @JvmStatic fun eq(fieldName: String, value: Any): FilterObject = EqualsFilterObject(fieldName, value)
    @JvmStatic fun ne(fieldName: String, value: Any): FilterObject = NotEqualsFilterObject(fieldName, value)
    @JvmStatic fun greaterThan(fieldName: String, value: Any): FilterObject = GreaterThanFilterObject(fieldName, value)
    @JvmStatic fun greaterThanEquals(fieldName: String, value: Any): FilterObject = GreaterThanOrEqualsFilterObject(fieldName, value)
    @JvmStatic fun lessThan(fieldName: String, value: Any): FilterObject = LessThanFilterObject(fieldName, value)
    @JvmStatic fun lessThanEquals(fieldName: String, value: Any): FilterObject = LessThanOrEqualsFilterObject(fieldName, value)
    @JvmStatic fun `in`(fieldName: String, vararg values: String): FilterObject = InFilterObject(fieldName, values.toSet())
    @JvmStatic fun `in`(fieldName: String, values: List<Any>): FilterObject = InFilterObject(fieldName, values.toSet())
    @JvmStatic fun nin(fieldName: String, vararg values: String): FilterObject = NotInFilterObject(fieldName, values.toSet())
    @JvmStatic fun nin(fieldName: String, values: List<Any>): FilterObject = NotInFilterObject(fieldName, values.toSet())
    @JvmStatic fun autocomplete(fieldName: String, value: String): FilterObject = AutocompleteFilterObject(fieldName, value)
    @JvmStatic fun distinct(memberIds: List<String>): FilterObject = DistinctFilterObject(memberIds.toSet())
}

internal object FilterValues {
    fun equal(a: Any?, b: Any?): Boolean = when {
        a == null || b == null -> a == b
        a is Number && b is Number -> a.toDouble() == b.toDouble()
        a is Boolean || b is Boolean -> a.toString() == b.toString()
        else -> a == b || a.toString() == b.toString()
    }

    /**
     * Mixed kinds compare as text, so the number 10 counts as smaller than the text "9". A Date
     * against a number compares its epoch milliseconds.
     */
    fun compare(a: Any?, b: Any?): Int? = when {
        a == null || b == null -> null
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is java.util.Date && b is java.util.Date -> a.compareTo(b)
        a is java.util.Date && b is Number -> a.time.compareTo(b.toLong())
        else -> a.toString().compareTo(b.toString())
    }
}
