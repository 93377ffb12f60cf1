package pdb.app.user.irl

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.common.UserContext
import pdb.app.network.bean.Language
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.ProfileFeed

/** The connect tab's preference sheet reads the feed filters and saves a new choice on the stand-in server, which reloads the story feed and shows when the sheet opens again. */
class IrlPreferencesTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun genderFilterIsReadAndSaved() {
        val me = Start.signIn(server, "cy@example.test")

        val vm = IRLPreferenceViewModel()
        vm.fetchFilters(forceRefresh = true, tab = "meet")
        Start.until { vm.uiState.value.initState == LoadState.SUCCESS }
        val gender = vm.uiState.value.genderFilter!!
        assertEquals("all", gender.selected)
        // The story feed shows ben's story (a man's) and cleo's (a woman's).
        server.store.user("u2").irlEnabled = true
        server.store.stories["st2"] = stubserver.Story("st2", "u2", "image", null, "", null)
        val feed = HomeFeedsViewModel().apply { initFeeds() }
        Start.until("both stories") { feed.feedListFlow.value.filterIsInstance<ProfileFeed>().size == 2 }

        vm.selectFilterOption(gender, gender.options.first { it.id == "female" }, "meet")
        Start.until { vm.uiState.value.updateState == LoadState.SUCCESS }
        assertEquals("female", vm.uiState.value.genderFilter?.selected)
        // The saved choice reloads the feed: only the woman's story is left.
        Start.until("the feed reloaded") { feed.feedListFlow.value.filterIsInstance<ProfileFeed>().map { it.id } == listOf("u3") }

        // The sheet opened again (its tab selected, the filters not fetched anew) shows the saved choice.
        val again = IRLPreferenceViewModel()
        again.selectTab("meet")
        Start.until { again.uiState.value.initState == LoadState.SUCCESS }
        assertEquals("female", again.uiState.value.genderFilter?.selected)
    }

    /** The sheet's languages section lists the languages the filter holds; an added one is saved and still listed when the sheet opens again. */
    @Test
    fun languagesAreListedAndAdded() {
        val me = Start.signIn(server, "di@example.test")
        server.store.user(me.user.userID).languageFilter = listOf("en")

        val vm = IRLPreferenceViewModel()
        vm.fetchFilters(forceRefresh = true, tab = "meet")
        Start.until { vm.uiState.value.initState == LoadState.SUCCESS }
        assertEquals(listOf("en"), vm.uiState.value.languagesSelected?.map { it.id })

        vm.addLanguage(Language("fr", "Français", ""))
        Start.until { vm.uiState.value.languagesSelected?.size == 2 }
        assertEquals(listOf("en", "fr"), server.store.user(me.user.userID).languageFilter)
        val again = IRLPreferenceViewModel()
        again.selectTab("meet")
        Start.until { again.uiState.value.initState == LoadState.SUCCESS }
        assertEquals(listOf("en", "fr"), again.uiState.value.languagesSelected?.map { it.id })
    }

    /** The geo row lists the regions people are in, and a premium member's region is saved; the "I am" row's relationship type is saved; both show when the sheet opens again. */
    @Test
    fun regionAndRelationshipAreShownAndSaved() {
        val other = Start.login(server, "eli@example.test")
        server.store.user(other.user.userID).apply { regionCode = "PT"; regionDisplay = "Lisbon, Portugal" }
        val me = Start.login(server, "fin@example.test")
        server.store.user(me.user.userID).isPro = true
        Start.use(me)
        Start.until("premium") { UserContext.instance().isPro() }

        val vm = IRLPreferenceViewModel()
        vm.selectTab("meet")
        Start.until { vm.uiState.value.initState == LoadState.SUCCESS }
        val geo = vm.uiState.value.geoFilter!!
        assertEquals("", geo.selected)
        vm.selectFilterOption(geo, geo.options.single { it.display == "Portugal" })
        Start.until { vm.uiState.value.geoFilter?.selected == "PT" }

        val relation = vm.uiState.value.relationshipFilter!!
        vm.selectFilterOption(relation, relation.options.first { it.display == "Dating" })
        Start.until { vm.uiState.value.relationshipFilter?.display == "Dating" }
        assertEquals(2, server.store.user(me.user.userID).relationshipType)

        val again = IRLPreferenceViewModel()
        again.selectTab("meet")
        Start.until { again.uiState.value.initState == LoadState.SUCCESS }
        assertEquals("PT", again.uiState.value.geoFilter?.selected)
        assertEquals("Dating", again.uiState.value.relationshipFilter?.display)
    }
}
