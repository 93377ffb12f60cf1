/*
 * Maps a list position to the content type of the card stored at that position.
 */
package pdb.app.search.discover

import unnamed.SectionCardData

internal class ItemContentTypeLookup(
    private val contentType: (SectionCardData) -> Any?,
    private val items: List<SectionCardData>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    val sectionCardData = items[index]
    return contentType(sectionCardData)
  }
}
