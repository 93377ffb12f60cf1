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
        is HeaderRow -> TitleItem(row.name, row.count, isExpanded, groupHeader = index > 0, expandable = index == 0 && hidesRows())
          .also { shown = 0 }
        is VoteRow -> if (isExpanded || shown++ < 4) ProgressItem(row.name, row.count, (row.progress * 100).toInt()) else null
        else -> null
      }
    }
  }

  /** Whether a system holds more vote rows than its collapsed four. */
  private fun hidesRows(): Boolean {
    var count = 0
    return rows.any { row ->
      if (row is HeaderRow) count = 0
      row is VoteRow && ++count > 4
    }
  }
}
