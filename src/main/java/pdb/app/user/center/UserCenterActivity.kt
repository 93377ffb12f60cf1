/*
 * Builds the user centre screen in Compose once the signed-in user is ready. It gives the view
 * model the current user id, asks it to load if needed, and observes two LiveData values, the coin
 * count and a banner state, which drive parts of the screen. The name, avatar and premium status
 * come from UserContext during composition. Every entry opens another screen through Router or an
 * intent.
 */
package pdb.app.user.center

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.common.BaseUserActivity
import pdb.app.common.UserContext
import pdb.app.user.appsetting.AppSettingActivity
import pdb.app.wording.R as WordingR
import unnamed.AppTheme
import unnamed.UnreadCounts
import unnamed.UserCenterState

/**
 * The user centre (route /user/center): the signed-in user's hub with the profile, coins, the
 * premium banner for users without premium, the community and personality shortcuts, and settings.
 */
class UserCenterActivity : BaseUserActivity() {

    private val viewModel by viewModels<UserCenterViewModel>()

    /**
     * Setup runs here, where UserContext's current user id is read and given to the view model
     * before the load is requested.
     */
    override fun onUserReady(savedInstanceState: Bundle?) {
        viewModel.userId = UserContext.getCurrentUserId()
        viewModel.loadIfNeeded(this, this)
        setContent {
            AppTheme {
                // observeAsState starts from an empty UnreadCounts and UserCenterState until the
                // LiveData has values, so the first frame shows the default count and banner
                // flags.
                val coins = viewModel.coins.observeAsState(UnreadCounts()).value
                val banner = viewModel.banner.observeAsState(UserCenterState()).value
                UserCenterScreen(coins.count, banner)
            }
        }
    }

    /**
     * Read fresh from UserContext on each call and passed to the community and personality routes.
     */
    private fun ownInfo() = BasicCoverNameInfo(
        UserContext.getCurrentUserId(),
        UserContext.getCurrentUsername(),
        UserContext.getCoverUrl(),
    )

    @Composable
    private fun UserCenterScreen(coinCount: Int, banner: UserCenterState) {
        // The profile row routes to this id.
        val userId = UserContext.getCurrentUserId()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { Router.toUser(userId, this@UserCenterActivity) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AsyncImage(
                    model = UserContext.getCoverUrl(),
                    contentDescription = "avatar",
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape),
                )
                Spacer(Modifier.width(12.dp))
                Text(UserContext.getCurrentUsername(), style = MaterialTheme.typography.titleMedium)
            }
            CenterEntry(stringResource(WordingR.string.user_center_enhance_profile)) {
                Router.toUserProfileSetting()
            }
            // The coin entry's title is just the number.
            CenterEntry(coinCount.toString()) { Router.toCoinEngage(userId) }
            // The premium banner is offered only to users without premium.
            if (!UserContext.isCurrentProUser()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { Router.toPremium("user_center") },
                ) {
                    // Without offerBgUrl no background image is drawn, but the premium text shows
                    // either way.
                    if (banner.offerBgUrl != null) {
                        AsyncImage(model = banner.offerBgUrl, contentDescription = null, modifier = Modifier.fillMaxWidth())
                    }
                    Text(stringResource(WordingR.string.premium), modifier = Modifier.padding(16.dp))
                }
            }
            // The community and personality entries appear only when the banner state's matching
            // flags are true.
            if (banner.showCommunityDisc) {
                CenterEntry(stringResource(WordingR.string.user_center_my_commnunity_disc)) {
                    Router.toUserCommunity(ownInfo())
                }
            }
            if (banner.showPersonalityDisc) {
                CenterEntry(stringResource(WordingR.string.user_center_my_personnality_disc)) {
                    Router.toUserPersonality(ownInfo())
                }
            }
            CenterEntry(stringResource(WordingR.string.user_center_social_setting)) {
                // Settings opens directly as an activity, not through Router.
                startActivity(Intent(this@UserCenterActivity, AppSettingActivity::class.java))
            }
        }
    }

    @Composable
    private fun CenterEntry(title: String, onClick: () -> Unit) {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onClick)
                .padding(16.dp),
        )
    }
}
