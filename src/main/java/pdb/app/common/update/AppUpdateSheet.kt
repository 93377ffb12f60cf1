/*
 * Shows an app-update offer as a bottom sheet. Launcher.show puts the AndroidAppUpdate into the
 * fragment arguments under "UpdateInfo". onCreateView inflates the binding, and onViewCreated
 * reads the same key back and passes it to showUpdate, which fills the views and wires the
 * buttons. A forced update makes the sheet non-cancelable and non-hideable, and it hides the "not
 * now" option.
 */
package pdb.app.common.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.databinding.SheetAppUpdateAvaliableBinding
import unnamed.Analytics2
import com.bumptech.glide.Glide
import unnamed.Logger3
import unnamed.clipToRoundedOutlineDp
import unnamed.getScreenHeight
import unnamed.openUrl

class AppUpdateSheet(fullscreen: Boolean = false, cancelable: Boolean = true) : BaseBottomSheetDialogFragment(fullscreen, cancelable = cancelable) {

    var binding: SheetAppUpdateAvaliableBinding? = null

    override fun getPeekHeight(): Int? {
        return getScreenHeight()
    }

    /**
     * Does nothing while binding is null, which is the case before onCreateView. Any exception
     * inside is swallowed by runCatching, so a failing step leaves the later views unset and the
     * later listeners unwired.
     */
    fun showUpdate(appUpdate: AndroidAppUpdate) {
        binding?.run {
            runCatching {
                bottomSheetBehavior?.isHideable = !appUpdate.isForce
                appUpdate.appLogo?.let { appLogo ->
                    Glide.with(this@AppUpdateSheet).load(appLogo).into(ivLogo)
                }
                ivLogo.clipToRoundedOutlineDp(12)
                tvVersion.text = appUpdate.title
                tvChangelog.text = appUpdate.changeLog
                btUpdate.setOnClickListener {
                    appUpdate.targetUrl?.let { url -> openUrl(requireContext(), url) }
                    // For a forced update the sheet stays open after the link is opened.
                    if (appUpdate.isForce.not()) {
                        dismissAllowingStateLoss()
                    }
                }
                tvNotNow.setOnClickListener {
                    dismissAllowingStateLoss()
                }
                tvNotNow.isVisible = appUpdate.isForce.not()

                // Records when the sheet was shown, in epoch milliseconds.
                Analytics2.getDefault().putLong(
                    "appUpdateShowedTime",
                    System.currentTimeMillis()
                )

                Logger3.warn(
                    throwable = RuntimeException(
                        "AndroidAppUpdate:${appUpdate.versionCode} -> $appUpdate"
                    )
                )

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetAppUpdateAvaliableBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key must match the one written by Launcher.show, and a missing argument or value
        // throws here.
        showUpdate(requireArguments().getParcelable("UpdateInfo")!!)
    }

    companion object Launcher {
        fun show(fm: FragmentManager, appUpdate: AndroidAppUpdate) {
            AppUpdateSheet(cancelable = !appUpdate.isForce).apply {
                arguments = Bundle().apply {
                    putParcelable("UpdateInfo", appUpdate)
                }
            }.show(
                fm,
                AppUpdateSheet::class.java.simpleName
            )
        }
    }
}
