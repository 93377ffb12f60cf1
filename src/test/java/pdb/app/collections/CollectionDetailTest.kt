package pdb.app.collections

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.repo.collections.CollectionItemBody
import pdb.app.repo.collections.CreateCollectionBody
import pdb.app.user.R as UserR
import pdb.app.user.UserHobbiesTabFragment
import unnamed.ApiProvider
import unnamed.CollectionService

/** J3: the user's folder list (the profile's hobbies tab) opens a folder, which shows its name and its saved profiles. */
class CollectionDetailTest : AppTest() {

    @Test
    fun aFolderOfTheHobbiesTabOpensWithItsItems() {
        val app: Application = Start.storage(server)
        val me = Start.signIn(server, "ann@example.test").user.userID
        runBlocking {
            val service = ApiProvider.retrofit.create(CollectionService::class.java)
            val folder = service.createCollection(CreateCollectionBody("Villains", "")).data!!.collection
            listOf("p1", "p2").forEach { service.saveItem(folder.id, CollectionItemBody(it, "profile")) }
        }

        Router.toUser(me, toTabId = "tabUserHobbies")
        val profile = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        lateinit var folders: RecyclerView
        Start.until("the folder list") {
            val tab = profile.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<UserHobbiesTabFragment>().firstOrNull { it.isResumed }
            folders = tab?.view?.findViewById(UserR.id.rvCollections) ?: return@until false
            folders.childCount > 0
        }
        folders.getChildAt(0).performClick()

        val detail = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(detail is CollectionDetailActivity)
        Start.until("the folder's items") {
            Screen.texts(detail).containsAll(listOf("Villains", "Mara Quill", "Tobias Wren"))
        }
    }
}
