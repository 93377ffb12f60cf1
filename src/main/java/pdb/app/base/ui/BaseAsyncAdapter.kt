/*
 * List adapter backed by AsyncListDiffer, where every replace and refresh variant ends in
 * submitList and reads come from the differ's current list. That list changes only when a
 * background diff commits. latestSubmitted records the last list handed in, so appends build on
 * pending data rather than on the list still shown.
 */
package pdb.app.base.ui

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil

abstract class BaseAsyncAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>) :
  BaseAdapter<T>() {
  private val differ = AsyncListDiffer(
    AdapterListUpdateCallback(this),
    AsyncDifferConfig.Builder(diffCallback).build(),
  )

  /**
   * Starts as the differ's initial current list and is updated on every submit.
   */
  private var latestSubmitted: List<T> = differ.currentList

  init {
    differ.addListListener { previousList, currentList -> }
  }

  override fun replaceAll(datas: List<T>) = submitList(datas)

  /**
   * The per-call comparison lambdas and flags are ignored; diffing always uses the ItemCallback
   * given to the constructor.
   */
  override fun refresh(
    datas: List<T>,
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean,
    changePayload: ((T, T) -> Any?)?,
    scrollToTopIfEmptyBefore: Boolean,
  ) = submitList(datas)

  override fun refreshWithDiff(datas:
    List<T>, enableEmptyDiff: Boolean,
    forceNotify: Boolean) = submitList(datas)

  /**
   * Throws for an out-of-range position, whereas getItemAt returns null.
   */
  override fun getItem(position: Int): T = differ.currentList[position]

  override fun getItemCount(): Int = differ.currentList.size

  override fun appendDatas(datas: List<T>) {
    // This appends to the last submitted list. A fresh copy is needed because AsyncListDiffer
    // ignores a list identical to its current one.
    val merged = latestSubmitted.toMutableList().apply { addAll(datas) }
    submitList(merged)
  }

  override fun getItemAt(position: Int): T? = differ.currentList.getOrNull(position)

  override fun snapshotItems(): List<T> = differ.currentList

  /**
   * latestSubmitted is set before the differ is called. For example, submitting [a, b] and then
   * appending [c] before the diff commits yields [a, b, c], not just [c].
   */
  fun submitList(list:
    List<T>) { latestSubmitted = list; differ.submitList(list) }

  fun submitListWithCallback(list:
    List<T>, commitCallback: Runnable) { latestSubmitted = list; differ.submitList(list, commitCallback) }
}
