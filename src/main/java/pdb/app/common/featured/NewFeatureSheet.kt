/*
 * Shows a bottom sheet that introduces a feature. show() puts the FeatureInfo into the arguments
 * and keeps the action lambda in a field. onCreateView reads the FeatureInfo back and builds the
 * layout in code. release() drops the lambda.
 */
package pdb.app.common.featured

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import com.bumptech.glide.Glide

/**
 * Introduces a new feature: its picture (the configured image, else the bundled one), title,
 * description and one action button, which closes the sheet and runs the caller's action.
 */
class NewFeatureSheet : BaseBottomSheetDialogFragment() {

    /**
     * This lives only in memory. A sheet the system recreates has null here, so its button only
     * dismisses.
     */
    private var onAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The key must match the one show() uses. The !! throws when the sheet was created without
        // the argument.
        val info = requireArguments().getParcelable<FeatureInfo>("FeatureInfo")!!
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Converts 24 dp to pixels; for example, a density of 2.75 gives 66 px.
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            addView(ImageView(context).also { image ->
                if (!info.imageUrl.isNullOrEmpty()) {
                    Glide.with(this@NewFeatureSheet).load(info.imageUrl).into(image)
                } else {
                    // A null or empty URL falls back to this resource. With neither, the image
                    // stays blank.
                    info.fallbackImageRes?.let { image.setImageResource(it) }
                }
            })
            addView(TextView(context).apply { text = info.title; textSize = 18f; gravity = Gravity.CENTER })
            addView(TextView(context).apply { text = info.desc; gravity = Gravity.CENTER })
            addView(Button(context).apply {
                text = info.actionText
                setOnClickListener {
                    // Dismissing with state loss allowed keeps a tap that arrives after the state
                    // is saved from throwing.
                    dismissAllowingStateLoss()
                    onAction?.invoke()
                }
            })
        }
    }

    override fun release() {
        onAction = null
    }

    companion object {
        /**
         * The kvKey becomes the fragment tag.
         */
        fun show(fm: FragmentManager, info: FeatureInfo, onAction: () -> Unit) {
            NewFeatureSheet().apply {
                arguments = Bundle().apply { putParcelable("FeatureInfo", info) }
                this.onAction = onAction
            }.show(fm, info.kvKey)
        }
    }
}
