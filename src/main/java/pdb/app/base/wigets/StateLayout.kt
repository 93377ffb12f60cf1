/*
 * Switches a FrameLayout between its content and placeholder views for the loading, empty and
 * error states. setState records the new LoadState first and then reads the placeholder
 * properties. Their getters inflate and add a view only when its state is current.
 * animateViewsVisibility then hides or fades in the managed content views. Managed views come from
 * the XML children, from wrapContent or from addStateViews. A separate overlay spinner can show
 * above the content while the content is shifted down.
 */
package pdb.app.base.wigets

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import pdb.app.base.R
import pdb.app.base.toast.SoundVibratorHelper
import unnamed.DensityUtils
import unnamed.LoadState
import unnamed.Logger3
import unnamed.doOnDestroy
import unnamed.fadeIn
import unnamed.lazyNone

class StateLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var emptyLayoutId: Int? = null,
    var errorLayoutId: Int? = null,
    var loadingLayoutId: Int? = null
) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0, null, null, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, null, null, null)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        null,
        null,
        null
    )

    /**
     * Set by wrapContent; findContentView searches the children only when this is true.
     */
    private var wrapped: Boolean = false
    /**
     * Holds the first managed view's animator from the last fade; while it is still running, a new
     * fade-in is skipped.
     */
    private var currentAnimator: Animator? = null

    /**
     * Views hidden behind placeholders and shifted during overlay loading; this stays null until
     * addStateViews or onFinishInflate creates it, so removeStateViews does nothing before that.
     */
    private var managedViews: ArrayList<View>? = null

    fun addStateViews(vararg views: View) {
        if (managedViews == null) managedViews = ArrayList()
        managedViews?.addAll(views)
    }

    fun removeStateViews(vararg views: View) {
        views.forEach { managedViews?.remove(it) }
    }

    /**
     * Applied to a built-in LoadingView when it is created, and to an existing one through
     * setDefaultLoadingColor.
     */
    private var defaultLoadingColor: Int? = null

    var showBgByState = false
        set(value) {
            field = value
            // Applied whether the flag is being turned on or off; setState repeats it only while
            // the flag is true.
            background?.alpha = if (isPlaceholderState()) 255 else 0
        }

    fun isPlaceholderState(): Boolean {
        return when (currentState) {
            LoadState.LOADING, LoadState.EMPTY, LoadState.ERROR -> true
            else -> false
        }
    }

    var emptyBinding: ((View) -> Unit)? = null
    private var emptyView: View? = null
        get() {
            // The view is built only when the state is EMPTY, so setState must assign currentState
            // before reading this; in other states an unbuilt view stays null and the ?. calls
            // skip it.
            if (currentState == LoadState.EMPTY && field == null) {
                // Int.MAX_VALUE is what init stores when the XML attribute is absent, and it
                // selects the built-in EmptyView.
                val layout = if (emptyLayoutId != null && emptyLayoutId != Int.MAX_VALUE) {
                    layoutInflater.inflate(emptyLayoutId!!, this, false)
                } else {
                    EmptyView(context)
                }
                field = layout
                addView(
                    layout, LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        layout.layoutParams?.height ?: LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = topOffset
                        gravity = this@StateLayout.gravity
                    })
                // Each binding runs once, right after its view is created and added.
                emptyBinding?.invoke(layout)
            }
            return field
        }

    var errorBinding: ((View) -> Unit)? = null
    /**
     * Renames the generated setter so it does not clash on the JVM with setOnErrorRetryClick
     * below, which takes the same parameter type.
     */
    @set:JvmName("assignOnErrorRetryClick")
    var onErrorRetryClick: ((View) -> Unit)? = null

    fun setOnErrorRetryClick(action: (View) -> Unit) {
        onErrorRetryClick = action
    }
    private var errorView: View? = null
        get() {
            if (currentState == LoadState.ERROR && field == null) {
                val layout = if (errorLayoutId != null && errorLayoutId != Int.MAX_VALUE) {
                    layoutInflater.inflate(errorLayoutId!!, this, false)
                } else {
                    ErrorRetryView(context).apply {
                        // The handler is read at click time, so one assigned later still applies;
                        // a custom errorLayoutId layout gets no listener here and must be wired
                        // through errorBinding.
                        retryButton.setOnClickListener {
                            SoundVibratorHelper.vibrateTick()
                            onErrorRetryClick?.invoke(it)
                        }
                    }
                }
                addView(
                    layout, LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = topOffset
                        gravity = this@StateLayout.gravity
                    })
                errorBinding?.invoke(layout)
                field = layout
            }
            return field
        }

    var loadingBinding: ((View) -> Unit)? = null
    private var loadingView: View? = null
        get() {
            if (currentState == LoadState.LOADING && field == null) {
                val layout = if (loadingLayoutId != null && loadingLayoutId != Int.MAX_VALUE) {
                    layoutInflater.inflate(loadingLayoutId!!, this, false)
                } else {
                    LoadingView(context).apply {
                        defaultLoadingColor?.let {
                            setColor(it)
                        }
                    }
                }
                field = layout
                addView(
                    layout, LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = topOffset
                        gravity = this@StateLayout.gravity
                    })
                loadingBinding?.invoke(layout)
            }
            return field
        }

    private val layoutInflater by lazyNone { LayoutInflater.from(context) }

    private var topOffset: Int = 0
    /**
     * Gravity given to placeholder layout params, centered by default.
     */
    private var gravity: Int = Gravity.CENTER

    /**
     * A new gravity alone reaches only placeholders built later; existing ones are updated only
     * when topOffset is passed.
     */
    fun setGravityAndTopOffset(gravity: Int, topOffset: Int? = null) {
        this.gravity = gravity
        if (topOffset != null) {
            this.topOffset = topOffset
            // Reading these getters also builds the current state's placeholder if it is missing,
            // and that view already gets the new offset.
            listOfNotNull(emptyView, errorView, loadingView).forEach {
                val lp = it.layoutParams as LayoutParams
                lp.topMargin = topOffset
                lp.gravity = gravity
                it.layoutParams = lp
            }
        }
    }


    /**
     * Downward shift applied to the managed views while the overlay spinner is visible.
     */
    private val overlayTranslationPx = DensityUtils.dpToPx(60, context)

    /**
     * Built and added on first access, which happens the first time isOverlayLoading actually
     * changes; the high translationZ keeps it drawn above the other children.
     */
    private val overlayLoadingView: LoadingView by lazyNone {
        LoadingView(context).also {
            it.translationZ = 1080f
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                val d14 = DensityUtils.dpToPx(14, context)
                topMargin = d14
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = d14
            }
            addView(it, lp)
        }
    }

    var isOverlayLoading: Boolean = false
        set(value) {
            val new = value
            // Only a real change touches the views: true moves each managed view down by 60dp in
            // pixels, and false returns it to 0.
            if (field != new) {
                overlayLoadingView.isVisible = new
                managedViews?.forEach {
                    it.translationY = if (new) overlayTranslationPx.toFloat() else 0F
                }
            }
            field = new
        }

    var showByFadeOut: Boolean = true
    var currentState: LoadState = LoadState.NONE
        private set

    init {
        attrs?.also { attrSet ->
            context.obtainStyledAttributes(attrSet, R.styleable.StateLayout).run {
                // When attrs is given, a missing attribute becomes Int.MAX_VALUE, which replaces
                // any constructor id and means the built-in view.
                emptyLayoutId =
                    getResourceId(R.styleable.StateLayout_sl_empty_layout, Int.MAX_VALUE)
                errorLayoutId =
                    getResourceId(R.styleable.StateLayout_sl_error_layout, Int.MAX_VALUE)
                loadingLayoutId =
                    getResourceId(R.styleable.StateLayout_sl_loading_layout, Int.MAX_VALUE)
                topOffset =
                    getDimensionPixelSize(R.styleable.StateLayout_sl_top_offset, 0)
                // The TypedArray must be recycled after reading.
                recycle()
            }
        }
    }

    fun setLoadState(state: LoadState) = setState(state)

    fun setState(state: LoadState) {
        // A repeated state is ignored, so no views are rebuilt and no fades run again.
        if (state == currentState) return
        currentState = state

        when (state) {
            LoadState.EMPTY -> {
                emptyView?.isVisible = true
                loadingView?.isVisible = false
                errorView?.isVisible = false
                // Passing true hides the managed content while a placeholder shows.
                animateViewsVisibility(true)
            }

            LoadState.ERROR -> {
                emptyView?.isVisible = false
                loadingView?.isVisible = false
                errorView?.isVisible = true
                animateViewsVisibility(true)
            }

            LoadState.LOADING -> {
                emptyView?.isVisible = false
                loadingView?.isVisible = true
                errorView?.isVisible = false
                animateViewsVisibility(true)
            }

            else -> {
                emptyView?.isVisible = false
                loadingView?.isVisible = false
                errorView?.isVisible = false
                animateViewsVisibility(false)
            }
        }

        if (showBgByState) {
            background?.alpha = if (isPlaceholderState()) 255 else 0
        }
    }

    /**
     * Sets every managed view invisible or visible. When showing, each view fades in unless fading
     * is off or the previous animator is still running. Only the first entry's animator is stored;
     * if that view got no fade, nothing is stored or registered.
     */
    internal fun animateViewsVisibility(isInvisible: Boolean) {
        val list = managedViews?.map {
            val isInv = isInvisible
            it.isInvisible = isInv
            if (isInv || !showByFadeOut || currentAnimator?.isRunning == true) {
                null
            } else {
                it.fadeIn()
            }
        }
        list?.firstOrNull()?.also {
            currentAnimator = it
            // Cancel the animations when the view tree's lifecycle is destroyed
            findViewTreeLifecycleOwner()?.lifecycle?.doOnDestroy {
                list?.forEach { animator -> animator?.cancel() }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // All XML children become managed, before any placeholder exists; this replaces any list
        // built by earlier addStateViews calls.
        managedViews = ArrayList(children.toList())
    }

    /**
     * Makes this layout match its parent, then adds the view both as a child and as a managed
     * view.
     */
    fun wrapContent(view: View, container: ViewGroup? = null): StateLayout {
        wrapped = true
        if (this.layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            with(this.layoutParams) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                // Reassigning goes through the View setter, so the changed size is requested
                // again.
                layoutParams = this
            }
        }
        addView(view)
        addStateViews(view)
        return this
    }

    /**
     * Returns the first child that is not a placeholder. When the layout is not wrapped, or only
     * placeholders are found, it returns this layout itself.
     */
    fun findContentView(): View {
        if (wrapped) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child != emptyView && child != errorView && child != loadingView) {
                    return child
                }
            }
        }
        return this
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    override fun restoreHierarchyState(container: SparseArray<Parcelable>) {
        // A failure while restoring child state is logged along with the child class names of this
        // layout and its parent, instead of being thrown.
        runCatching { super.restoreHierarchyState(container) }
            .onFailure { e ->
                parent?.let {
                    (it as? ViewGroup)?.run {
                        children.joinToString(separator = "-") { child -> child.javaClass.name }
                            .let { names -> Logger3.debug { "stateLayout parent: $names" } }
                    }
                }
                Logger3.debug {
                    "stateLayout: " + children.joinToString(separator = ",") { it.javaClass.name }
                }
                Logger3.error(throwable = e)
            }
    }

    fun setDefaultLoadingColor(color: Int) {
        // Only a built-in LoadingView that already exists is recolored; a custom loading layout is
        // left untouched.
        defaultLoadingColor = color
        (loadingView as? LoadingView)?.setColor(color)
    }
}
