/*
 * Shows a modal bottom sheet that hands a Style to an ActionSheetView and reports the user's
 * choice through callbacks. The companion's show() is the entry point: it closes any sheet already
 * under the same tag, stores the style and callbacks on a new instance, then shows it.
 * onViewCreated wires the view's click hooks to those callbacks, and onDestroyView clears them.
 * The dismiss callback can fire from release(), onCancel or an outside tap.
 */
package pdb.app.fundation

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import unnamed.setSize
import unnamed.withAlpha

class ActionAlertSheet : BaseBottomSheetDialogFragment(){
    data class Style(
        val imageModel : Any,
        val title : AnnotatedString,
        val subtitle : AnnotatedString? = null,
        val actions : List<Action>,
        val imageTint : Color = Color.Unspecified,
        val cancelByOutsize : Boolean = true,
    )
    data class Action(
        val id : Int,
        val text : AnnotatedString,
        val color : Color = Color.Unspecified
    )

    /**
     * Set only by show() before the fragment is shown; null here means the fragment was built some
     * other way.
     */
    private var style : Style? = null
    private var onActionClick : ((Action)->Unit)? = null
    private var onDismissListener: (()->Unit)? = null

    /**
     * Passes any base-class release on to the dismiss callback; once onDestroyView has nulled the
     * listener, this calls nothing.
     */
    override fun release() {
        super.release()
        onDismissListener?.invoke()
    }

    /**
     * A cancel from the dialog, such as a back press, also reaches the dismiss callback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissListener?.invoke()
    }

    companion object{
        fun show(
            fm : FragmentManager,
            style : Style,
            onDismiss : (()->Unit)? = null,
            onAction : ((Action)->Unit)? = null
        ){
            val tag = "ActionAlertSheet"
            (fm.findFragmentByTag(tag) as? ActionAlertSheet)?.dismissAllowingStateLoss()
            val sheet = ActionAlertSheet()
            sheet.style = style
            sheet.onDismissListener = onDismiss
            sheet.onActionClick = onAction
            sheet.show(fm,tag)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = FrameLayout(requireContext())
        root.setSize(-1,-1)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the caller's lambdas releases whatever they capture once the view is gone.
        onActionClick = null
        onDismissListener = null
        style = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.navigationBarColor = android.graphics.Color.BLACK.withAlpha(0.01f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated sheet has no style or callbacks to show, so it is closed.
        if (style == null) {
            dismissAllowingStateLoss()
            return
        }
        // The cast holds because onCreateView always returns a FrameLayout.
        view as FrameLayout
        val sheetView = ActionSheetView(requireContext()).apply {
            styleState.value = style
            // The caller sees the tapped action before the sheet starts to dismiss.
            onActionClick = {action ->
                this@ActionAlertSheet.onActionClick?.invoke(action)
                dismissAllowingStateLoss()
            }
            // Outside taps close the sheet only when cancelByOutsize is true; the listener runs
            // first, while it is still set.
            onOutsizeClick = {
                if (style?.cancelByOutsize == true){
                    onDismissListener?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        }
        view.addView(sheetView, FrameLayout.LayoutParams(
            MATCH_PARENT,
            WRAP_CONTENT,
        ).apply {
            gravity = Gravity.CENTER
        })
        // Fitting to contents and starting expanded opens the sheet at its full content height
        // rather than in a partial state.
        bottomSheetBehavior?.apply {
            isFitToContents = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
