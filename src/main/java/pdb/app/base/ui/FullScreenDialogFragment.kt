/*
 * Shows a DialogFragment whose window fills the whole screen, with layout flags that let it extend
 * past the usual window limits and into display cutouts. onCreateDialog builds a ComponentDialog
 * with the AppSheet_Fullscreen style, then sets the window flags, the navigation bar colour and a
 * WindowBlurHelper with a fully transparent background. onStart then stretches the window to
 * MATCH_PARENT in both directions. A restored instance is dismissed straight away instead of being
 * shown again.
 */
package pdb.app.base.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.fragment.app.DialogFragment
import pdb.app.base.R
import unnamed.AppUtils
import unnamed.ColorUtils2
import unnamed.DisplayCutoutHelper
import unnamed.WindowBlurHelper

open class FullScreenDialogFragment(
    val navBarColor: Int = ColorUtils2.withAlpha(Color.BLACK, 0.01f),
) : DialogFragment() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (bundle != null) {
            dismiss() // When fragment recreated, eg rotated, dismiss
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ComponentDialog(requireContext(), R.style.AppSheet_Fullscreen).apply {
            window?.also { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.attributes = window.attributes.apply {
                    flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        DisplayCutoutHelper.setCutoutMode(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
                    }
                }
                AppUtils.setWindowNavBarColor(window, navBarColor)
                WindowBlurHelper(requireContext(), window, backgroundDrawable = ColorDrawable(ColorUtils2.withAlpha(Color.BLACK, 0F)))
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // This runs after super.onStart(), which shows the dialog, so the layout applies to the
        // live window.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
