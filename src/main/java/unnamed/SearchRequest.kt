/*
 * Value holder for a search keyword and a confirm flag. Equality and hashing use both fields, so
 * two requests that differ only in confirm are distinct. toString prints both fields.
 */
package unnamed

class SearchRequest(val kw: String, val confirm: Boolean = false) {

    val keyword: String get() = kw

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchRequest) return false
        if (kw != other.kw) return false
        if (confirm != other.confirm) return false
        return true
    }

    override fun hashCode(): Int {
        var result = kw.hashCode()
        result = 31 * result + confirm.hashCode()
        return result
    }

    override fun toString(): String {
        return "SearchRequest(kw=$kw, confirm=$confirm)"
    }
}
