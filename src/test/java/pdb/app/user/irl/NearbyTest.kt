package pdb.app.user.irl

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.user.irl.feed.NearbyViewModel
import pdb.app.user.irl.nearby.NearbyPagerFragment
import unnamed.ApiProvider
import unnamed.LoadState

/** The nearby list shows people of the same region, blurred (premium gate) for a user without premium; a premium user's like reaches the other user, and its chat action starts a chat with them; the Nearby page lists the next page of people when its list is scrolled to the end. */
class NearbyTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun nearbyListsPeopleOfTheSameRegionBlurredWithoutPremium() {
        val other = Start.login(server, "dee@example.test")
        server.store.user(other.user.userID).regionCode = "PT"
        Start.login(server, "eve@example.test").also { server.store.user(it.user.userID).regionCode = "FR" }
        val me = Start.login(server, "fay@example.test")
        server.store.user(me.user.userID).regionCode = "PT"
        Start.use(me)

        val vm = NearbyViewModel()
        vm.loadUsers(true)
        // A second reload replaces the running one: the list loads, with no error from the replaced load.
        Start.until { vm.state.value.loadState == LoadState.LOADING }
        vm.loadUsers(true)
        Start.until { vm.state.value.loadState != LoadState.LOADING && vm.state.value.loadState != LoadState.NONE }
        assertEquals(LoadState.NO_MORE, vm.state.value.loadState)
        assertEquals(listOf(other.user.userID), vm.state.value.users.map { it.id })
        assertEquals(true, vm.state.value.blurred)
    }

    @Test
    fun premiumViewerLikesAndChatsWithANearbyUser() {
        val other = Start.login(server, "gus@example.test")
        server.store.user(other.user.userID).regionCode = "PT"
        val me = Start.login(server, "ivy@example.test")
        server.store.user(me.user.userID).apply { regionCode = "PT"; isPro = true }
        Start.use(me)

        val vm = NearbyViewModel()
        vm.loadUsers(true)
        Start.until { vm.state.value.users.isNotEmpty() }
        // The placeholder user info (not pro) can re-derive blurred until the real one has loaded.
        Start.until("unblurred") { vm.state.value.blurred == false }
        vm.startLikeUser(other.user.userID)
        Start.until { (me.user.userID to other.user.userID) in server.store.likes }
        // Its chat action starts a chat with them.
        vm.checkChatStatus(other.user.userID)
        Start.until("the chat") { server.store.chats.values.any { it.from == me.user.userID && it.to == other.user.userID } }

        // The Nearby page lists the next page of people once its list is scrolled to the end.
        repeat(10) { server.store.newUser("pt$it").regionCode = "PT" }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NearbyPagerFragment()).commitNow()
        val page = ViewModelProvider(activity)[NearbyViewModel::class.java]
        Start.until("the first page") { page.state.value.users.isNotEmpty() }
        fun grid() = Screen.nodes(activity.window.decorView).firstOrNull { SemanticsActions.ScrollBy in it.config }
        Start.until("the list") { grid() != null }
        grid()!!.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 10_000f)
        Start.until("the second page") { page.state.value.users.size == 11 }
    }
}
