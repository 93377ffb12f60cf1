/*
 * Handles each error event from the shared error flow. Only code E403151 shows a bottom sheet, and
 * only when the current activity is a FragmentActivity. The sheet fills its title and message with
 * the limit and offers two actions, which RequestLimitSheetAction handles. onErrorHandled is
 * called for every event, including null events and other codes.
 */
package pdb.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.FragmentActivity

import pdb.app.fundation.ActionAlertSheet
import pdb.app.network.bean.Error

import unnamed.ContextHolder2
import unnamed.colorOf
import unnamed.coloredText
import unnamed.onErrorHandled
import unnamed.trackEvent

class RequestLimitHandlerTask(
    private val app: App
) : suspend (Error?) -> Unit {
    override suspend fun invoke(error: Error?) {
        // A null event or any other code skips straight to onErrorHandled.
        if (error != null && error.code == "E403151") {
            // When the current activity is absent or not a FragmentActivity, nothing is shown,
            // since the sheet needs a FragmentManager.
            val activity = ContextHolder2.currentActivity() as? FragmentActivity
            if (activity != null) {
                trackEvent("requestLimitReachShow")
                // Example: details {"max": 10.0} gives "10", because toInt drops the fraction;
                // missing details, a missing key or a non-number gives "5".
                val max = ((error.details as? Map<*, *>)?.get("max") as? Number)?.toInt()?.toString() ?: "5"
                // The premium button's label is colored separately from its action color; the
                // close action only dismisses, since the handler ignores its id.
                ActionAlertSheet.show(
                    activity.supportFragmentManager,
                    ActionAlertSheet.Style(
                        imageModel = R.drawable.icon_agent_request_limit,
                        title = AnnotatedString(app.getString(R.string.request_limit_alert_title, max)),
                        subtitle = AnnotatedString(app.getString(R.string.request_limit_alert_message, max)),
                        actions = listOf(
                            ActionAlertSheet.Action(
                                id = R.id.btn_check_premium_benefits,
                                text = coloredText(
                                    app.getString(R.string.check_premium_benefits),
                                    Color(app.colorOf(R.color.specialsPrimary))
                                ),
                                color = Color(app.colorOf(R.color.black100))
                            ),
                            ActionAlertSheet.Action(
                                id = R.id.btn_close_btn,
                                text = AnnotatedString(app.getString(R.string.close)),
                                color = Color(app.colorOf(R.color.specialsAccent))
                            )
                        )
                    ), onAction = RequestLimitSheetAction(activity)
                )
            }
        }
        onErrorHandled()
    }
}
