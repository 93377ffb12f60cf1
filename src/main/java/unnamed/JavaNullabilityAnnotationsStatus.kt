/*
 * Records nullability report levels before and after a version; unless given, the after level
 * equals the before level.
 */
package unnamed

internal data class JavaNullabilityAnnotationsStatus(
    val reportLevelBefore: ReportLevel,
    val sinceVersion: VersionInfo? = VersionInfo(1, 0),
    val reportLevelAfter: ReportLevel = reportLevelBefore,
) {
    companion object {
        /**
         * STRICT for both levels, since version 1, 0.
         */
        val DEFAULT: JavaNullabilityAnnotationsStatus = JavaNullabilityAnnotationsStatus(ReportLevel.STRICT)
    }
}
