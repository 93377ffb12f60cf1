/*
 * Models a name and description pair in two closed variants, and toString delegates to describe.
 * The compact variant concatenates the two directly, while the full one joins them with a colon;
 * both compare by name and desc.
 */
package unnamed

sealed class Descriptor {
    abstract fun describe(): String

    abstract val desc: String

    abstract val name: String

    final override fun toString(): String {
        return describe()
    }

    data class CompactDescriptor(
        override val name: String,
        override val desc: String
    ) : Descriptor() {

        override fun describe(): String {
            // There is no separator, so name "ab" with desc "c" and name "a" with desc "bc" both
            // give "abc".
            return name+desc
        }
    }
    class FullDescriptor(
        name: String,
        desc: String
    ) : Descriptor() {
        override val name: String = name
        override val desc: String = desc

        override fun describe(): String {
            return "$name:$desc"
        }

        fun getStoredName():String{
            return this.name
        }


        fun getStoredDesc(): String {
            return this.desc
        }


        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Only another FullDescriptor can match, so a CompactDescriptor with the same fields
            // is never equal to this one.
            if (other !is FullDescriptor) return false

            if (name != other.name) return false
            if (desc != other.desc) return false

            return true
        }

        /**
         * Combines both fields the same way equals compares them, so equal descriptors hash alike.
         */
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + desc.hashCode()
            return result
        }
    }

}
