/*
 * Builds a bottom sheet of grouped action rows from parcelable cell descriptions. create puts the
 * groups in the fragment arguments and keeps the click listener and content initializer as plain
 * fields. onCreateView reads the groups back and renders each one as a rounded vertical column of
 * text rows, buttons and inflated layouts, wrapping translucent groups in a blurred backdrop.
 * Button taps go through onClick, which forwards to the caller's listener and then dismisses. Only
 * the groups live in the arguments bundle, so a fragment rebuilt by the system comes back with no
 * listener or initializer.
 */
package pdb.app.base.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import kotlinx.parcelize.Parcelize
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectFrameLayout
import unnamed.AppContextProvider
import unnamed.AppUtils
import unnamed.clipToRoundedOutlineDp
import unnamed.colorOf
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import unnamed.withAlpha

class BottomAction: BaseBottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Ignores the padding offered by the base class; the content sets its own fixed 34dp bottom
     * padding in onCreateView instead.
     */
    override fun setBottomPadding(bottomPadding: Int) {
        // noop
    }

    companion object {

        fun BottomAction.showIn(fm: FragmentManager) {
            show(fm, "BottomAction")
        }

        fun create(groups: Array<ActionGroup>,
                   dialogInitializer: ((LinearLayout) -> Unit)? = null,
                   clickListener: View.OnClickListener? = null
        ) = BottomAction().also {
            // Listener and initializer are stored as fields, not in the bundle, so only the groups
            // survive recreation.
            it.setClickListener(clickListener)
            it.setContentInitializer(dialogInitializer)
            val bundle = Bundle()
            // This key must match the one read in onCreateView.
            bundle.putParcelableArray("arg_items", groups)
            it.arguments = bundle
        }


        /**
         * Single cancel button whose id goes through onClick like any other button. It uses bg_02
         * without the 0.85 alpha that ActionGroup's default applies, so the group is blurred only
         * if that color itself is translucent.
         */
        fun createCancelGroup(context: Context, color: Int? = null) =
            ActionGroup(
                arrayOf(
                    ButtonCell(
                        id = R.id.common_cancel,
                        text = context.getString(WordingR.string.common_cancel),
                        fontWeight = 500,
                        textColor = color ?: context.getColorCompat(R.color.gray_01)
                    )),
                topPaddingDp = 8,
                bgColorRes = context.getColorCompat(R.color.bg_02)
            )
    }

    private var contentInitializer: ((LinearLayout) -> Unit)? = null

    fun setContentInitializer(contentInitializer: ((LinearLayout) -> Unit)?) {
        this.contentInitializer = contentInitializer
    }

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }


    /**
     * A null view returns without dismissing. Otherwise the listener runs first, then the sheet
     * closes allowing state loss, so a tap after state is saved does not throw.
     */
    override fun onClick(view: View?) {
        view ?: return
        clickListener?.onClick(view)
        dismissAllowingStateLoss()
    }

    /**
     * Tints the navigation bar with bg_02 at 1% alpha, which leaves it almost fully transparent.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.let { window ->
                AppUtils.setWindowNavBarColor(
                    window,
                    this@BottomAction.colorOf(R.color.bg_02).withAlpha(0.01f)
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val cont = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Keeps the current left, top and right padding and only sets the bottom to 34dp.
            setPadding(paddingLeft, paddingTop, paddingRight,
                34.dpToPx()
            )
            background = null
        }

        // A missing key yields null, in which case no groups are drawn and only the content
        // initializer runs.
        val actionGroups = this.requireArguments().getParcelableArray("arg_items")

        actionGroups?.forEach { parcelable ->
            val actionGroup = parcelable as ActionGroup
            // run returns the final value of line, which is either the plain column or a blur
            // wrapper around it. line starts as the column, so every cell is added there before
            // any wrapping.
            val list = LinearLayout(requireContext()).run {
                var line: ViewGroup = this
                orientation = LinearLayout.VERTICAL

                line.setBackgroundColor(actionGroup.bgColorRes)

                // A divider goes above its cell: 1px high, full width, bg_03 at 30% alpha.
                // CustomContent is not a PaddingCell, so it never gets one.
                actionGroup.actions.forEach { item ->
                    if (item is PaddingCell && item.showDivider) {
                        // show divider
                        line.addView(View(requireContext()).also {
                            it.setBackgroundColor(this@BottomAction.colorOf(R.color.bg_03).withAlpha(0.3f))
                        }, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1
                        ))
                    }
                    // Text rows get no click listener, so tapping them neither notifies the caller
                    // nor dismisses.
                    if (item is TextCell) {
                        line.addView(TextView(requireContext()).apply {
                            id = item.id
                            text = item.text
                            textSize = item.textSize
                            setTextColor(item.textColor)
                            gravity = Gravity.CENTER
                            item.applyPadding(this)
                        }, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ))
                    } else if (item is ButtonCell) {
                        // Buttons report to this fragment's onClick. Clearing the background
                        // removes the default button look, and turning off all caps keeps the text
                        // as given.
                        line.addView(Button(requireContext()).apply {
                            id = item.id
                            text = item.text
                            textSize = item.textSize
                            setTextColor(item.textColor)
                            setOnClickListener(this@BottomAction)
                            background = null
                            gravity = Gravity.CENTER
                            isAllCaps = false
                            item.applyPadding(this)
                        }, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ))
                    } else if (item is CustomContent) {
                        // Inflated against cont without attaching; the explicit layout params
                        // passed here are what the view ends up with. Clicks inside it are not
                        // routed to onClick.
                        line.addView(
                            layoutInflater.inflate(item.layoutResId, cont, false),
                            LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ))
                    }
                }

                // translucent groups are wrapped in a blurred backdrop
                if (Color.alpha(actionGroup.bgColorRes) < 255) {
                    // Any alpha below 255 (for example, the default 0.85 group background) puts
                    // the column inside a blurred backdrop frame, and line then points to that
                    // frame.
                    line = BackdropVisualEffectFrameLayout(requireContext()).apply {
                        setVisualEffect(FastBlurEffect())
                        simpleSize = 20f
                        addView(line, FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ))
                    }
                }

                // Rounding is applied to the outermost view, so a blur wrapper is clipped together
                // with its content.
                line.clipToRoundedOutlineDp(16)

                line
            }

            cont.addView(list, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Groups are inset 8dp on both sides; the top margin comes from the group's
                // topPaddingDp, 8dp by default.
                marginStart = 8.dpToPx()
                marginEnd = marginStart
                topMargin = actionGroup.topPaddingDp.dpToPx()
            })
        }


        // Runs after all groups are added, so the initializer can append views below them or look
        // them up.
        contentInitializer?.invoke(cont)

        return cont
    }

    /**
     * Drops the caller's lambdas with the view; if a new view is created later, it has neither a
     * listener nor an initializer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        contentInitializer = null
        clickListener = null
    }


    /**
     * Cell kinds that carry padding and an optional divider; TextCell and ButtonCell implement it.
     */
    interface PaddingCell: CellItem {
        val topPaddingDp: Int
        val showDivider: Boolean

        val bottomPaddingDp: Int
        val endPaddingDp: Int
        val startPaddingDp: Int

        /**
         * Each dp value is converted to float pixels and truncated to Int; for example, 1.5
         * density times 16dp gives 24px.
         */
        fun applyPadding(view: View) {
            view.setPadding(startPaddingDp.dpToPxFloat(view.context).toInt(),
                topPaddingDp.dpToPxFloat(view.context).toInt(),
                endPaddingDp.dpToPxFloat(view.context).toInt(),
                bottomPaddingDp.dpToPxFloat(view.context).toInt()
            )
        }
    }


    /**
     * Carries only a layout resource: no id, padding or divider.
     */
    @Parcelize
    data class CustomContent(
        @LayoutRes
        val layoutResId: Int
    ): CellItem {

    }

    /**
     * The default text color is read through AppContextProvider when the cell is constructed, so
     * default arguments need that provider to be ready at construction time, not at display time.
     */
    @Parcelize
    data class TextCell(
        val id: Int,
        val text: String,
        val textSize: Float = 13f,
        val fontWeight: Int = 400,
        val textColor: Int = AppContextProvider.get().getColorCompat(R.color.gray_04),

        override val topPaddingDp: Int = 12,
        override val bottomPaddingDp: Int = 12,
        override val startPaddingDp: Int = 16,
        override val endPaddingDp: Int = 16,

        override val showDivider: Boolean = false
    ): PaddingCell

    @Parcelize
    data class ButtonCell(

        val id: Int,
        val text: String,
        val textSize: Float = 18f,
        val fontWeight: Int = 400,
        val textColor: Int = AppContextProvider.get().getColorCompat(R.color.gray_02),

        override val topPaddingDp: Int = 18,
        override val bottomPaddingDp: Int = 18,
        override val startPaddingDp: Int = 16,
        override val endPaddingDp: Int = 16,

        override val showDivider: Boolean = false,
        ): PaddingCell

    /**
     * Default background is bg_02 at 0.85 alpha, which makes groups blurred unless a color is
     * passed.
     */
    @Parcelize
    data class ActionGroup(
        val actions:  Array<CellItem>,
        val topPaddingDp: Int = 8,
        val bgColorRes: Int =
            AppContextProvider.get().getColorCompat(R.color.bg_02).withAlpha(0.85f),
    ): Parcelable {

        // equality only looks at the actions
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ActionGroup

            if (!actions.contentEquals(other.actions)) return false

            return true
        }

        /**
         * Hashes the array contents so that it stays consistent with the content-based equals.
         */
        override fun hashCode(): Int {
            return actions.contentHashCode()
        }
    }


    /**
     * Sealed, so onCreateView's checks cover TextCell, ButtonCell and CustomContent; other types
     * cannot implement it outside this package and module.
     */
    sealed interface CellItem: Parcelable

}
