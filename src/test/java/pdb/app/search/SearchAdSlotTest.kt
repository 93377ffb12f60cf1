package pdb.app.search

import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.search.result.SearchRepository
import stubserver.Profile
import unnamed.AdItem

/** The search's profile results hold a native ad slot after every sixth profile for a user who is not pro, and none once the server says pro. */
class SearchAdSlotTest : AppTest() {

    @Test
    fun profileResultsHoldAnAdSlotUntilTheServerSaysPro() = runBlocking {
        Start.storage(server)
        val uid = Start.signIn(server, "seeker@example.test").user.userID
        (1..7).forEach { server.store.profiles["z$it"] = Profile("z$it", "s1", "Zed $it", "INFP") }
        Start.until("the user info") { UserContext.current().ensureUserInfo().value != null }

        val found = SearchRepository(uid).searchProfiles("Zed", null, null).single().items!!
        assertEquals(8, found.size)
        assertEquals(6, found.indexOfFirst { it is AdItem })

        server.store.user(uid).isPro = true
        UserContext.requestRefresh()
        Start.until("premium from the user info") { UserContext.current().isPro() }
        val asPro = SearchRepository(uid).searchProfiles("Zed", null, null).single().items!!
        assertEquals(7, asPro.size)
        assertEquals(-1, asPro.indexOfFirst { it is AdItem })
    }
}
