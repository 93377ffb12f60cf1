/*
 * A scroll listener that, on every scroll-state change, attaches RecyclerSpacing to the scrolled
 * list whenever RecyclerSpacing.isEnabled(null) reports true.
 */
package pdb.app.chat

import androidx.recyclerview.widget.RecyclerView
import unnamed.RecyclerSpacing

class MessageListScrollHelper2() : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      super.onScrollStateChanged(recyclerView, newState)
      if (RecyclerSpacing.isEnabled(null)) {
        RecyclerSpacing.attachTo(null, recyclerView)
      }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      throw NullPointerException()
    }
  }
