/*
 * Switches a list's status area among a loading indicator, an error view with retry, an
 * end-of-list footer and an empty view, driven by showState. Each child is built lazily by its
 * ensure method, from the matching provider view when one is given or a default otherwise, then
 * added to this FrameLayout once and cached in its field. showState makes one child visible, hides
 * the others that exist and sets this view's own visibility. Loading and error children also raise
 * minimumHeight, so the area does not shrink when they swap.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OneShotPreDrawListener
import pdb.app.base.R
import pdb.app.base.toast.SoundVibratorHelper
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.wording.R as WordingR
import unnamed.LoadState
import unnamed.dpToPx
import unnamed.getColorCompat

class LoadStatusView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
    mimHeightDP: Int? = null,
    private val enableFooterDivider: Boolean = false,
    private val enableFooterEnd: Boolean = true,
    private val footerText: String? = null,
    private val footerTextColor: Int? = null,
    private val enableEmptyView: Boolean = false,
    private val providerLoadingView: View? = null,
    private val providerFooterEndView: View? = null,
    private val providerEmptyView: View? = null,
    private val providerErrorView: View? = null,
    private val visibleWithParent: Boolean = false,
    private val goneIfNotState: Boolean = true
) : FrameLayout(context, attributeSet, style) {
    /**
     * Only read at the end of showState, and only when visibleWithParent is true.
     */
    var attachedAdapter: CustomViewAdapter? = null
    /**
     * Each child stays null until its ensure method first runs; showState uses safe calls, so a
     * child that was never created is skipped.
     */
    var loadingView: View? = null
    var footerView: View? = null
    var errorView: View? = null
    private var emptyView: View? = null

    /**
     * Read at click time, so it may be assigned after the error view exists; it is only wired when
     * the error view is an ErrorRetryView.
     */
    var onErrorRetryClick: (() -> Unit)? = null
    /**
     * Invoked once, right after the footer is created and stored in footerView, so the callback
     * can already adjust it, for example through setFooter.
     */
    var onSetupFooter: (() -> Unit)? = null

    /** A status row [fixedHeight] dp high; [isFullScreen] lets it fill its parent instead of sitting inline. */
    constructor(context: Context, fixedHeight: Int, isFullScreen: Boolean) : this(context, mimHeightDP = fixedHeight) {
        if (isFullScreen) layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /** How near, in dp, the list's end may come before the next page is asked for. */
    var autoLoadMoreDistanceDp: Int = 0
        private set

    /**
     * The setter is private, so this constructor is the only way to give autoLoadMoreDistanceDp a
     * non-zero value.
     */
    constructor(context: Context, autoLoadMoreDistanceDp: Int) : this(context) {
        this.autoLoadMoreDistanceDp = autoLoadMoreDistanceDp
    }

    init {
        // Converted once here; later only updateMinimumHeight changes minimumHeight, and it only
        // raises it.
        if (mimHeightDP != null) minimumHeight = mimHeightDP.dpToPx(context)
        loadingView?.let {
            it.visibility = View.GONE
            addView(it, it.layoutParams ?: LayoutParams(-1, -2))
        }

        errorView?.let {
            it.visibility = View.GONE
            addView(it, it.layoutParams ?: LayoutParams(-1, -2))
        }

        // Because emptyView is set here, ensureEmptyView later returns this view instead of adding
        // it a second time.
        providerEmptyView?.let {
            emptyView = it
            it.visibility = View.GONE
            addView(it, it.layoutParams ?: LayoutParams(-1, -2))
        }

        footerView?.let {
            it.visibility = View.GONE
            addView(it, it.layoutParams ?: LayoutParams(-1, -2))
        }
    }

    // Grows the minimum height to fit the view, waiting for its first measure if needed
    private fun updateMinimumHeight(view: View) {
        // Only grows: minimumHeight 48 px with an error view measuring 120 px gives 120, and a
        // loading view measuring 60 px created later leaves it at 120.
        if (view.isLaidOut) {
            if (view.measuredHeight > minimumHeight) minimumHeight = view.measuredHeight
        } else
            OneShotPreDrawListener.add(view) {
                if (view.measuredHeight > minimumHeight) minimumHeight = view.measuredHeight
            }
    }

    private fun ensureEmptyView(): View {
        emptyView?.let { return it }

        emptyView = providerEmptyView ?: EmptyView(context)

        addView(emptyView, LayoutParams(-1, -2))

        return emptyView!!
    }

    private fun ensureErrorView(): View {
        errorView?.let { return it }

        // A provider view is used as given, so a provider that is not an ErrorRetryView has to
        // handle retries itself.
        val errorRetryView = providerErrorView ?: ErrorRetryView(context, null, 0, false)
        addView(errorRetryView, LayoutParams(-1, -2))

        (errorRetryView as? ErrorRetryView)?.let {
            it.retryButton.setOnClickListener { view ->
                SoundVibratorHelper.vibrateTick()
                onErrorRetryClick?.invoke()
            }
        }

        updateMinimumHeight(errorRetryView)

        errorView = errorRetryView

        return errorRetryView
    }

    private fun ensureFooterView(): View {
        footerView?.let { return it }

        // footerTextColor, when set, colors both the divider and the text; otherwise two separate
        // gray colors apply. A null footerText falls back to the shared footer wording.
        val footer = providerFooterEndView ?: PDBDividerTextView(context).also {
            it.enableDivider = enableFooterDivider
            it.dividerColor = footerTextColor ?: it.context.getColorCompat(R.color.gray_05)
            it.setText(footerText ?: it.context.getString(WordingR.string.common_footer_text))
            it.setTextColor(footerTextColor ?: it.context.getColorCompat(R.color.gray_04))
            it.setTextSize(12f)
        }
        footer.visibility = GONE
        // These params, with 32 dp top, 82 dp bottom and 24 dp side margins, replace any layout
        // params a provider footer had.
        addView(footer, LayoutParams(-1, -2).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = 32.dpToPx(context)
            marginStart = 24.dpToPx(context)
            bottomMargin = 82.dpToPx(context)
            marginEnd = marginStart
        })

        footerView = footer

        onSetupFooter?.invoke()

        return footer
    }

    private fun ensureLoadingView(): View {
        loadingView?.let { return it }

        loadingView = providerLoadingView
            ?: LayoutInflater.from(context).inflate(R.layout.item_loading_with_text, this, false)
        addView(loadingView, LayoutParams(-1, -2))

        updateMinimumHeight(loadingView!!)

        return loadingView!!
    }

    fun showState(state: LoadState) {
        when (state) {
            LoadState.LOADING -> {
                visibility = View.VISIBLE
                ensureLoadingView().visibility = View.VISIBLE
                errorView?.visibility = GONE
                footerView?.visibility = GONE
                emptyView?.visibility = GONE
            }

            LoadState.ERROR -> {
                visibility = View.VISIBLE
                ensureErrorView().visibility = View.VISIBLE
                footerView?.visibility = GONE
                loadingView?.visibility = GONE
                emptyView?.visibility = GONE
            }

            LoadState.NO_MORE -> {
                // With enableFooterEnd false, the whole view is hidden and the footer is never
                // created.
                visibility = if (enableFooterEnd) View.VISIBLE else View.GONE
                if (enableFooterEnd) ensureFooterView().visibility = View.VISIBLE
                loadingView?.visibility = GONE
                errorView?.visibility = GONE
                emptyView?.visibility = GONE
            }

            LoadState.EMPTY -> {
                if (enableEmptyView) {
                    visibility = View.VISIBLE
                    ensureEmptyView().visibility = View.VISIBLE
                    loadingView?.visibility = GONE
                    footerView?.visibility = GONE
                    errorView?.visibility = GONE
                } else {
                    loadingView?.visibility = GONE
                    footerView?.visibility = GONE
                    errorView?.visibility = GONE
                    emptyView?.visibility = GONE
                    // Without enableEmptyView, EMPTY is handled like unlisted states.
                    // goneIfNotState picks between collapsing and keeping the space, where
                    // minimumHeight still applies.
                    visibility = if (goneIfNotState) GONE else VISIBLE
                }
            }

            else -> {
                loadingView?.visibility = GONE
                footerView?.visibility = GONE
                errorView?.visibility = GONE
                emptyView?.visibility = GONE
                visibility = if (goneIfNotState) GONE else VISIBLE
            }
        }

        // Runs after every branch, so the adapter sees the final visibility, which is always
        // VISIBLE or GONE here.
        if (visibleWithParent)
            attachedAdapter?.setVisible(visibility == VISIBLE)
    }

    fun setFooter(text: CharSequence) {
        // Does nothing until the footer exists, or when a provider footer is not a
        // PDBDividerTextView; call it after NO_MORE or from onSetupFooter.
        if (footerView is PDBDividerTextView
        ) (footerView as PDBDividerTextView).text = text
    }
}
