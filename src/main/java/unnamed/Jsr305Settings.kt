/*
 * Groups JSR-305 report levels: a global level, an optional level for annotations under migration,
 * and per-annotation levels keyed by annotation name. It builds description strings lazily,
 * derives an all-ignored flag, and compares by value over the three constructor values.
 */
package unnamed

class Jsr305Settings(
  val globalLevel: ReportLevel,
  val migrationLevel: ReportLevel? = null,
  val userDefinedLevelForSpecificAnnotation: Map<String, ReportLevel> = mapOf(),
) {

  /**
   * Built once on first access, in order: global, then migration if present, then one entry per
   * map key; one map entry and no migration level give two strings.
   */
  private val descriptions: Array<String> by lazy {
    mutableListOf<String>().apply {
      add(globalLevel.description)
      if (migrationLevel != null) {
        add("under-migration:${migrationLevel.description}")
      }
      for (annotationAndLevel in userDefinedLevelForSpecificAnnotation.entries) {
        add("@${annotationAndLevel.key}:${annotationAndLevel.value.description}")
      }
    }.toTypedArray()
  }

  /**
   * A null migration level makes this false even when the global level is IGNORE and the map is
   * empty.
   */
  val isIgnoreAll: Boolean = globalLevel == ReportLevel.IGNORE && migrationLevel == ReportLevel.IGNORE && userDefinedLevelForSpecificAnnotation.isEmpty()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Jsr305Settings) return false

    if (globalLevel != other.globalLevel) return false
    if (migrationLevel != other.migrationLevel) return false
    if (userDefinedLevelForSpecificAnnotation != other.userDefinedLevelForSpecificAnnotation) return false

    return true
  }

  override fun hashCode(): Int {
    var result = globalLevel.hashCode()
    result = 31 * result + (migrationLevel?.hashCode() ?: 0)
    result = 31 * result + userDefinedLevelForSpecificAnnotation.hashCode()
    return result
  }

  override fun toString(): String {
    return "Jsr305Settings(globalLevel=$globalLevel, migrationLevel=$migrationLevel, userDefinedLevelForSpecificAnnotation=$userDefinedLevelForSpecificAnnotation)"
  }
}
