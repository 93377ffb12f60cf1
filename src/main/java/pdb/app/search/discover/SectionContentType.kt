/*
 * Gives every section card the same content type string.
 */
package pdb.app.search.discover

import unnamed.SectionCardData

internal object SectionContentType : (SectionCardData) -> String {
  override fun invoke(item: SectionCardData): String {
    return "sectionCards"
  }
}
