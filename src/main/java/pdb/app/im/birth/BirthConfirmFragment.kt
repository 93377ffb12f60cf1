/*
 * Lets the user pick a birth year from a wheel and confirm it through a dialog before it is saved.
 * The wheel is filled with the allowed years and starts on the most recent one. Confirming in the
 * dialog calls the view model's updateBirthYear. The screen collects the view model's birthState,
 * showing the confirm button's loading state while it loads, and on success it shows a toast and
 * leaves.
 */
package pdb.app.im.birth

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showMessage
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.wheelview.WheelView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.R as CommonR
import pdb.app.common.databinding.FragmentBirthConfirmBinding
import pdb.app.wording.R as WordingR
import unnamed.Dialog
import unnamed.FragmentViewBindingDelegate
import unnamed.LoadState
import unnamed.catchErrors
import unnamed.popBackStack
import java.util.Calendar

class BirthConfirmFragment : BaseUserNoStateFragment<BirthConfirmViewModel>(CommonR.layout.fragment_birth_confirm,
BirthConfirmViewModel::class.java), View.OnClickListener {

    // Binds to the content view of a StateLayout root, falling back to the fragment's root view
    private val binding by FragmentViewBindingDelegate { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentBirthConfirmBinding.bind(root.findContentView())
        } else {
            FragmentBirthConfirmBinding.bind(fragment.requireView())
        }
    }



    /**
     * Wheel item whose text is the year itself; the confirm handler parses that text back into an
     * Int.
     */
    class WheelEntry(private val value: Int) : WheelView.WheelItem {
        override fun getText(): CharSequence = value.toString()
    }

    /**
     * Finishes the whole activity when hosted by BirthConfirmActivity, otherwise pops this
     * fragment off the back stack.
     */
    private fun navigateBack() {

        if (activity is BirthConfirmActivity) {
            activity?.finish()
        } else {

          popBackStack()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.setClickListener(this)
        val btnConfirm=binding.appTopBar.addLoadingText(R.id.appTopBarConfirm,getString(WordingR.string.common_confirm))

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // Selectable birth years range from 113 to 13 years ago
        val entries = ((currentYear - 13) - 100..currentYear-13).map { WheelEntry(it) }
        // The inclusive range holds 101 years, ordered from oldest to newest.
        binding.wheelView.setEntries(entries)
        // Starts on the last entry, the year thirteen years back, without animation.
        binding.wheelView.scrollToIndex(entries.size - 1, false)

        launch {
            val state= viewModel.birthState()

            state.onEach{
                // Ignores updates that arrive once the fragment is destroyed, so neither the
                // button nor navigation is touched.
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@onEach
                }else{
                    btnConfirm.loading=it.status == LoadState.LOADING
                    if(it.status == LoadState.SUCCESS){
                        AppToast.showMessage(WordingR.string.common_succes)
                        navigateBack()
                    }
                }


            }.catchErrors().collect()

        }


    }


    override fun onClick(view: View?) {
        when(view?.id){
            R.id.nav_back->{
                navigateBack()
            }
            R.id.appTopBarConfirm->{
                // Reads the selected year from the item's text; if no item is selected, nothing
                // happens.
                val entry= binding.wheelView.currentItem?.getText()?.toString()
                entry?.let {
                    val year= Integer.parseInt(it)
                    // Age is the current year minus the chosen year, so picking the newest entry
                    // shows 13, whether or not the birthday has passed.
                    val currentAge= Calendar.getInstance().get(Calendar.YEAR) - year
                    val dialog=Dialog(
                        requireContext(),
                        getString(WordingR.string.birth_confirm_alert_title,currentAge),
                        getString(WordingR.string.birth_config_alert_content),
                    ){ dialogView ->
                        if (dialogView.id == R.id.common_ok) {
                            // The birth year is sent only when the OK action is clicked; other
                            // clicks leave it unchanged.
                            viewModel.updateBirthYear(
                                year
                            )
                        }
                    }
                    // OK is set not to dismiss on click, so that click leaves the dialog open; the
                    // cancel action is labelled as a change.
                    dialog.setActions(
                        Dialog.Action(
                            R.id.common_cancel,
                            getString(WordingR.string.common_Change)
                        ),
                        Dialog.Action(
                            R.id.common_ok,
                            getString(WordingR.string.common_confirm),
                            dismissOnClick = false
                        )

                    ).showDialog()
                }


            }
            else->{}
        }
    }


}
