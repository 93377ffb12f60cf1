// Stand-in for the Stream Chat SDK's query sorting (io.getstream.chat.android.models.querysort; the
// SDK is not served): an ordered list of fields, each ascending or descending, turned into a
// Comparator. Fields are read by snake_case or camelCase name from the object's getters, then from
// its extraData.
package io.getstream.chat.android.models.querysort

import java.util.Date
import kotlin.reflect.KClass

/**
 * Sorts by comparing the listed fields in order: the first field that differs decides, and the
 * result is multiplied by -1 for DESC. Equal or incomparable values pass to the next field. Dates
 * compare as milliseconds and booleans as 1 or 0, and a missing value sorts first ascending and
 * last descending.
 */
enum class SortDirection(val value: Int) { DESC(-1), ASC(1) }

interface QuerySorter<T : Any> {
    val comparator: Comparator<in T>
    fun toDto(): List<Map<String, Any>>
}

abstract class BaseQuerySort<T : Any> : QuerySorter<T> {
    protected val fields = mutableListOf<Pair<String, SortDirection>>()

    override val comparator: Comparator<in T>
        get() = Comparator { a, b ->
            for ((name, dir) in fields) {
                // Values of different kinds (say a number and a text) count as equal.
                val c = runCatching { compareValues(SortFields.read(a, name), SortFields.read(b, name)) }.getOrDefault(0)
                if (c != 0) return@Comparator c * dir.value
            }
            0
        }

    override fun toDto(): List<Map<String, Any>> = fields.map { (name, dir) -> mapOf("field" to name, "direction" to dir.value) }

    override fun equals(other: Any?) = other is BaseQuerySort<*> && other.javaClass == javaClass && other.fields == fields
    override fun hashCode() = fields.hashCode()
    override fun toString() = "${javaClass.simpleName}($fields)"
}

class QuerySortByField<T : Any> : BaseQuerySort<T>() {
    fun asc(fieldName: String): QuerySortByField<T> = apply { fields.add(fieldName to SortDirection.ASC) }
    fun desc(fieldName: String): QuerySortByField<T> = apply { fields.add(fieldName to SortDirection.DESC) }

    companion object {
        @JvmStatic fun <R : Any> ascByName(fieldName: String): QuerySortByField<R> = QuerySortByField<R>().asc(fieldName)
        @JvmStatic fun <R : Any> descByName(fieldName: String): QuerySortByField<R> = QuerySortByField<R>().desc(fieldName)
    }
}

class QuerySortByReflection<T : Any> : BaseQuerySort<T>() {
    /**
     * The class argument is ignored here, and fields are read by getter lookup at compare time,
     * unlike the SDK, which uses the class to find the field.
     */
    fun asc(fieldName: String, javaClass: Class<T>): QuerySortByReflection<T> = apply { fields.add(fieldName to SortDirection.ASC) }
    fun desc(fieldName: String, javaClass: Class<T>): QuerySortByReflection<T> = apply { fields.add(fieldName to SortDirection.DESC) }
    fun asc(fieldName: String, kClass: KClass<T>): QuerySortByReflection<T> = apply { fields.add(fieldName to SortDirection.ASC) }
    fun desc(fieldName: String, kClass: KClass<T>): QuerySortByReflection<T> = apply { fields.add(fieldName to SortDirection.DESC) }
}

internal object SortFields {
    private fun camel(name: String) = name.split('_').mapIndexed { i, s -> if (i == 0) s else s.replaceFirstChar { it.uppercase() } }.joinToString("")

    @Suppress("UNCHECKED_CAST")
    fun read(target: Any?, path: String): Comparable<Any>? {
        var value: Any? = target
        for (part in path.split('.')) {
            value = readOne(value ?: return null, part)
        }
        return when (value) {
            is Date -> value.time
            is Boolean -> if (value) 1 else 0
            is Comparable<*> -> value
            null -> null
            else -> value.toString()
        } as Comparable<Any>?
    }

    private fun readOne(target: Any, name: String): Any? {
        if (name == "last_updated") {
            // A channel with no last message sorts by its creation time.
            return readOne(target, "last_message_at") ?: readOne(target, "created_at")
        }
        if (target is Collection<*>) return target.firstOrNull()?.let { readOne(it, name) }
        // "member.x" reads the first member's x (then its user's x).
        if (name == "member") return readOne(target, "members")
        if (name == "name" && target.javaClass.simpleName == "Member") {
            return readOne(readOne(target, "user") ?: return null, "name")
        }
        val c = camel(name)
        val getter = target.javaClass.methods.firstOrNull {
            it.parameterCount == 0 && (it.name == "get" + c.replaceFirstChar { ch -> ch.uppercase() } || it.name == c ||
                it.name == "is" + c.replaceFirstChar { ch -> ch.uppercase() })
        }
        if (getter != null) return runCatching { getter.invoke(target) }.getOrNull()
        val extra = target.javaClass.methods.firstOrNull { it.name == "getExtraData" && it.parameterCount == 0 }
        return (runCatching { extra?.invoke(target) }.getOrNull() as? Map<*, *>)?.get(name)
    }
}
