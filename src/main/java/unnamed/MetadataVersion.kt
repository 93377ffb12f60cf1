/*
 * Version numbers for metadata, compared only by major and minor; the patch is ignored.
 * LAST_STABLE is 1.9 and NEXT is 2.0, and coerceSupported caps a version at one of them before
 * isCompatibleWith checks it.
 */
package unnamed

class MetadataVersion : BinaryVersion {

    val isStrict: Boolean

    constructor(vararg numbers: Int) : this(numbers, false)

    /**
     * The array is copied, so later changes to the caller's array do not change this version.
     */
    constructor(versionArray: IntArray, isStrict: Boolean) : super(*versionArray.copyOf()) {
        this.isStrict = isStrict
    }

    fun isCompatibleWithLanguage(metadataVersionFromLanguageVersion: MetadataVersion): Boolean {
        // 2.0.0 metadata is treated as compatible while the last stable version is 1.8.
        if (major == 2 && minor == 0 && LAST_STABLE.major == 1 && LAST_STABLE.minor == 8) return true

        return this.isCompatibleWith(metadataVersionFromLanguageVersion.coerceSupported(isStrict))
    }

    fun isCompatibleWith(version: MetadataVersion): Boolean {
        // Both 1.0 and any 0.x version are rejected before the comparison.
        return if (major == 1 && minor == 0) false else
            major != 0 && !isNewerThan(version)
    }

    fun coerceSupported(isStrict: Boolean): MetadataVersion {
        val limit = if (isStrict) LAST_STABLE else NEXT
        // With NEXT as the limit: 1.9 stays 1.9, while 2.0 and 2.1 both become 2.0, because the
        // limit must be strictly newer to keep this.
        return if (limit.isNewerThan(this)) {
            this
        } else limit
    }

    fun isNewerThan(version: MetadataVersion): Boolean {
        return major > version.major || major == version.major && minor > version.minor
    }

    operator fun next(): MetadataVersion {
        // 1.9 rolls over to 2.0.0 instead of 1.10.
        return if (major == 1 && minor == 9) {
            MetadataVersion(2, 0, 0)
        } else MetadataVersion(major, minor + 1, 0)

    }

    companion object {
        val LAST_STABLE = MetadataVersion(1, 9, 0)
        val NEXT = LAST_STABLE.next()
        val INVALID = MetadataVersion()
    }
}
