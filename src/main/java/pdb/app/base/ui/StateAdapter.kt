/*
 * Maps a LoadState onto AbsOneItemAdapter's show and hide. It starts hidden, setState ignores
 * repeats, and each bind draws the current state in a LoadStatusView.
 */
package pdb.app.base.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.wigets.LoadStatusView
import unnamed.LoadState

/**
 * One list row showing a load state (loading, error, empty, no more); hidden at NONE.
 */
open class StateAdapter : AbsOneItemAdapter<StateAdapter.ViewHolder>() {

    class ViewHolder(val statusView: LoadStatusView) : RecyclerView.ViewHolder(statusView)

    private var state: LoadState = LoadState.NONE

    init {
        setVisible(false)
    }

    fun getState(): LoadState = state

    fun setState(value: LoadState) {
        if (state == value) return
        state = value
        val show = value != LoadState.NONE
        // A change between two shown states, such as LOADING to ERROR, rebinds the row. Coming
        // from NONE, setVisible inserts the row instead, and binding reads the new state.
        if (show && isVisible()) notifyItemChanged(0)
        setVisible(show)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LoadStatusView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.statusView.showState(state)
    }
}
