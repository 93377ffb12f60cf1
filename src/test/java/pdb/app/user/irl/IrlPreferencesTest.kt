package pdb.app.user.irl

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import unnamed.ApiProvider
import unnamed.LoadState2

/** H2: the connect tab's preference sheet reads the feed filters and saves a new choice on the stand-in server. */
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

        // A fresh screen reads the saved choice back from the server.
        val again = IRLPreferenceViewModel()
        again.fetchFilters(forceRefresh = true, tab = "meet")
        Start.until { again.uiState.value.initState == LoadState2.SUCCESS }
        assertEquals("female", again.uiState.value.genderFilter?.selected)
    }
}
