/*
 * Builds the standard Cancel action for AppAlertDialog, with its label taken from the wording
 * resources.
 */
package unnamed

import pdb.app.base.R

/** The dialog's plain "Cancel" button. */
fun AppAlertDialog.Companion.cancelAction(): AppAlertDialog.AlertAction =
    AppAlertDialog.AlertAction(R.id.common_cancel, AppContext.application().getString(pdb.app.wording.R.string.common_cancel))

/**
 * Property form; each read builds a new action.
 */
val AppAlertDialog.Companion.cancelAction: AppAlertDialog.AlertAction
    get() = cancelAction()
