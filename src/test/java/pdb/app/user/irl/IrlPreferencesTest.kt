package pdb.app.user.irl

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.network.bean.Language
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.ApiProvider
import unnamed.LoadState2

/** H2: the connect tab's preference sheet reads the feed filters and saves a new choice on the stand-in server, which it shows when opened again. */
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
        Start.until { vm.uiState.value.initState == LoadState2.SUCCESS }
        val gender = vm.uiState.value.genderFilter!!
        assertEquals("all", gender.selected)

        vm.selectFilterOption(gender, gender.options.first { it.id == "female" }, "meet")
        Start.until { vm.uiState.value.updateState == LoadState2.SUCCESS }
        assertEquals("female", vm.uiState.value.genderFilter?.selected)

        // The sheet opened again (its tab selected, the filters not fetched anew) shows the saved choice.
        val again = IRLPreferenceViewModel()
        again.selectTab("meet")
        Start.until { again.uiState.value.initState == LoadState2.SUCCESS }
        assertEquals("female", again.uiState.value.genderFilter?.selected)
    }

    /** The sheet's languages section lists the languages the filter holds; an added one is saved and still listed when the sheet opens again. */
    @Test
    fun languagesAreListedAndAdded() {
        val me = Start.signIn(server, "di@example.test")
        server.store.user(me.user.userID).languageFilter = listOf("en")

        val vm = IRLPreferenceViewModel()
        vm.fetchFilters(forceRefresh = true, tab = "meet")
        Start.until { vm.uiState.value.initState == LoadState2.SUCCESS }
        assertEquals(listOf("en"), vm.uiState.value.languagesSelected?.map { it.id })

        vm.addLanguage(Language("fr", "Français", ""))
        Start.until { vm.uiState.value.languagesSelected?.size == 2 }
        assertEquals(listOf("en", "fr"), server.store.user(me.user.userID).languageFilter)
        val again = IRLPreferenceViewModel()
        again.selectTab("meet")
        Start.until { again.uiState.value.initState == LoadState2.SUCCESS }
        assertEquals(listOf("en", "fr"), again.uiState.value.languagesSelected?.map { it.id })
    }
}
