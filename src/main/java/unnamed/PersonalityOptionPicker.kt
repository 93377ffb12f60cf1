/*
 * Connects a personality option picker to voting on one profile: it seeds each category's picks
 * from the user's existing typings and, on each selection, sends a vote or clears it, then reports
 * success.
 */
package unnamed

import pdb.app.repo.analysis.VoteSystemConfig
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.common.BaseUserFragment
import pdb.app.repo.Personality
import pdb.app.wording.R.string as wording

class PersonalityOptionPicker(
  profileId: String,
  systemPicker: OptionPickerListView,
  page: BaseUserFragment<*>,
  userTyping: List<Personality>,
  private val onVoteSuccess: ((OptionPickerListView.Option) -> Unit)?,
) : BaseVoteController(
  profileId,
  systemPicker,
  page,
  {},
  { categories ->
    categories.forEach {
      // Every category's picks are cleared first, so only the typings matched below stay picked.
      it.clearPicked()
    }
    // Each typing is matched by its system against category names, then by its own name against
    // that category's sub-options; typings with no match are skipped.
    userTyping.forEach { typing ->
      val option = categories.find { it.name() == typing.system }?.subOptions()?.find { it.name() == typing.name() }
      if (option != null) {
        categories.find { it.name() == typing.system }?.addPickedOption(option)
      }
    }
  }
) {
  override fun onOptionSelected(option: OptionPickerListView.Option) {
    page.launchTask {
      try {
        val subOption = option.pickedOption()
        // No picked sub-option means the vote is withdrawn; otherwise only the first picked
        // sub-option is sent.
        val result = if (subOption.isNullOrEmpty()) {
          repository.clearVote(profileId, option.id())
        } else {
          repository.vote(profileId, option.id(), subOption.first().id())
        }
        // The toast, the callback and the event fire only when handleError returns false; thrown
        // errors go to the catch instead.
        if (!result.error.handleError()) {
          AppToast.newBuilder()
            .setStyle(R.drawable.ic_done)
            .setText(wording.common_succes).showIfAllowed()
          onVoteSuccess?.invoke(option)
          EventBus.post(PersonalityVoteEvent())
        }
      } catch (t: Throwable) {
        AppLogger.error(tag, t)
        t.handleThrowable()
      }
    }
  }
}
