/*
 * Gives each RecyclerView holder its own lifecycle. The lifecycle starts CREATED, moves with
 * onResume, onPause and onDetach, and on the first resume it hooks the view tree's owner so the
 * holder is destroyed along with it. The click listeners turn the holder's position into one
 * relative to its own adapter, then call the adapter's callback and the holder's hooks. Binding
 * runs bindDataWithPayloads, then bindData, then bind, and subclasses override the level they
 * need.
 */
package pdb.app.base.ui

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import unnamed.Logger3
import unnamed.doOnDestroy
import unnamed.getColorCompat
import unnamed.lazyNone

/**
 * Acts as its own LifecycleOwner, driven by onResume, onPause and onDetach.
 */
abstract class BaseViewHolder<T>(view: View, private val adapter: BaseAdapter<*>) : RecyclerView.ViewHolder(view), LifecycleOwner {

    private var lifecycleOwner: LifecycleOwner? = null // 用于观察itemView的生命周期

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    // 只操作 Create / Resume / Pause / Destroy, 不会再 Stopped 也不会再 Started
    private val lifecycleRegistry = LifecycleRegistry.createUnsafe(this).apply {
        // createUnsafe skips main-thread checks; moving to CREATED here lets observers added
        // before the first resume see CREATED.
        handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    val itemContext: Context
        get() = itemView.context
    val clickListener by lazyNone {
        View.OnClickListener {
            // When no position can be resolved, the click is dropped; otherwise the adapter
            // callback runs before the holder's own hook.
            safePosition?.let { position ->
                adapter.callback?.onItemClick(adapter, it, position)
                onItemClick(it, position)
            }
        }
    }
    val longClickListener by lazyNone {
        View.OnLongClickListener {
            val position = safePosition
            if (position != null) {
                // The holder's hook returning true keeps the adapter listener from running; either
                // way a resolved position consumes the long click.
                if (!onItemLongClick(it, position)) {
                    adapter.clickListener?.onItemLongClick(adapter, it, position)
                }
                return@OnLongClickListener true
            } else {
                return@OnLongClickListener false
            }
        }
    }

    open fun onDetach() {
        // A recycled holder goes back to the pool and may be bound and attached again, and a
        // destroyed lifecycle can't resume: it stops here and is destroyed with the view tree.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    open fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    open fun bind(data: T, position: Int) {
    }

    open fun bindData(data: T, position: Int) {
        bind(data, position)
    }

    open fun bindDataWithPayloads(data: T, position: Int, payloads: List<Any>?) {
        bindData(data, position)
    }

    open fun onItemClick(view: View, position: Int) {
    }

    open fun onItemLongClick(view: View, position: Int): Boolean {
        return false
    }

    open fun onResume() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // 初始化 Lifecycle
        if (lifecycleOwner == null) {
            // Stays null when itemView has no lifecycle owner in its tree yet, so the lookup is
            // retried on the next onResume.
            lifecycleOwner = itemView.findViewTreeLifecycleOwner()?.also { activityLifecycleOwner ->
                activityLifecycleOwner.lifecycle.doOnDestroy {
                    lifecycleOwner = null
                    // DESTROYED is final, and LifecycleRegistry rejects a move from INITIALIZED
                    // straight to DESTROYED.
                    if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED
                        && lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    }
                }
            }
        }
    }
    fun getColorCompat(@ColorRes res: Int) = itemView.context.getColorCompat(res)

    /**
     * The extension compiles to the same JVM signature as bindClick(View), so it needs its own JVM
     * name.
     */
    @JvmName("bindClickOn")
    fun View.bindClick() = bindClick(this)

    @JvmName("bindLongClickOn")
    fun View.bindLongClick() = bindLongClick(this)

    /**
     * Lets code trigger the same click routing as clickListener without a touch.
     */
    fun performClick(view: View) {
        safePosition?.let { position ->
            adapter.callback?.onItemClick(adapter, view, position)
            onItemClick(view, position)
        }
    }

    fun bindClick(view: View) {
        view.setOnClickListener(clickListener)
    }

    fun bindLongClick(view: View) {
        view.setOnLongClickListener(longClickListener)
    }

    val safePosition: Int?
        get() = if (adapter.isComputingLayout) null else {
            val position = absoluteAdapterPosition
            if (position < 0) {
                Logger3.error(message = "OnClickListener with NO_POSITION [${adapter.javaClass.simpleName}]")
                null
            } else {
                adapter.getConcatAdapter()?.findRelativeAdapterPositionIn(adapter, this, position) ?: position
            }
        }
}
