/*
 * Supplies a new, empty androidx ArrayMap of strings on every invocation.
 */
package pdb.app.chat

import androidx.collection.ArrayMap

internal object ArrayMapFactory : () -> ArrayMap<String, String> {
  override fun invoke(): ArrayMap<String, String> = ArrayMap()
}
