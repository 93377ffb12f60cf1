/*
 * Shows a user's award center in Compose: it reads the uid and optional name from the intent,
 * starts the view model loading, and renders the screen with callbacks to close the activity or
 * open the award-consume sheet for that uid.
 */
package pdb.app.user.award

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import pdb.app.base.ui.BaseActivity
import pdb.app.common.UserContext
import pdb.app.fundation.award.AwardsConsumeSheet
import unnamed.AppUtils
import unnamed.GroupType
import unnamed.showUserAwardCenterScreen
import unnamed.AppTheme

class UserAwardCenterActivity : BaseActivity() {
    private val viewModel by viewModels<UserAwardCenterViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The uid extra is required; the !! throws if a caller starts this activity without it.
        val uid = intent.getStringExtra("uid")!!
        val name = intent.getStringExtra("name")
        viewModel.load(uid, name)
        AppUtils.setStatusBarStyle(this)
        setContent {
            AppTheme {
                // isMine compares uid with the signed-in user, and a missing tabId extra passes
                // null as the initial tab.
                showUserAwardCenterScreen(
                    isMine = UserContext.isMe(uid),
                    viewModel = viewModel,
                    initTabId = intent.getStringExtra("tabId"),
                    onBackClick = { finish() },
                    onAwardMySelfClick = {
                        AwardsConsumeSheet.showSheet(
                            fm = supportFragmentManager,
                            source = GroupType.USER,
                            sourceId = uid,
                            from = "user_award_wall",
                        )
                    },
                )
            }
        }
    }
}
