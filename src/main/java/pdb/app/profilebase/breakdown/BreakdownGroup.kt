package pdb.app.profilebase.breakdown

import unnamed.BreakdownItem
import unnamed.BreakdownRow
import unnamed.HeaderRow
import unnamed.ProgressItem
import unnamed.TitleItem
import unnamed.VoteRow

/**
 * One card of the vote breakdown page: a type system's header and vote rows (or the merged
 * Enneagram systems). Collapsed, each system shows its four most voted types.
 */
class BreakdownGroup(val system: String, val rows: List<BreakdownRow>) {
  var isExpanded = false

  fun children(): List<BreakdownItem> {
    var shown = 0
    return rows.mapIndexedNotNull { index, row ->
      when (row) {
        is HeaderRow -> TitleItem(row.name, row.count, isExpanded, groupHeader = index > 0, expandable = index == 0 && rows.indices.any { i -> rows[i] is VoteRow && rows.subList(0, i).takeLastWhile { it !is HeaderRow }.size >= 4 })
          .also { shown = 0 }
        is VoteRow -> if (isExpanded || shown++ < 4) ProgressItem(row.name, row.count, (row.progress * 100).toInt()) else null
        else -> null
      }
    }
  }
}
