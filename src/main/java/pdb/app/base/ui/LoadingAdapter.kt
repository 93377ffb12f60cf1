/*
 * Supplies a single loading row by inflating layoutResId, which defaults to the loading-with-text
 * layout, without attaching it to the parent. setLoading passes its flag to the inherited
 * setVisible.
 */
package pdb.app.base.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pdb.app.base.R

class LoadingAdapter(
    private val layoutResId: Int = R.layout.item_loading_with_text
) : AbsOneItemAdapter<LoadingAdapter.ViewHolder>() {
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
    )

    /**
     * The inflated layout is static, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    private var loading = false

    // Shows the loading item while loading, hides it otherwise.
    fun setLoading(value: Boolean) {
        loading = value
        setVisible(value)
    }
}
