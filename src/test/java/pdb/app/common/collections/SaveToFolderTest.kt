package pdb.app.common.collections

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.repo.collections.CreateCollectionBody
import unnamed.ApiProvider
import unnamed.CollectionSaveTask
import unnamed.CollectionService

/** J4: the folder picker lists the default and the user's folders for an item, and saving marks the folder. */
class SaveToFolderTest : AppTest() {

    private lateinit var userId: String

    @Before
    fun setUp() {
        Start.storage(server)
        val data = Start.signIn(server, "ann@example.test")
        userId = data.user.userID
    }

    @Test
    fun pickAFolderAndSaveTheProfileIntoIt() = runBlocking {
        val created = ApiProvider.retrofit.create(CollectionService::class.java)
            .createCollection(CreateCollectionBody("Villains", "")).data!!.collection
        val viewModel = PickCollectionFolderViewModel()
        viewModel.fetchFolders(userId, "profile", "p1").toList()
        val folders = viewModel.state.value.result!!
        assertEquals(listOf("profile", created.id), folders.map { it.id })
        assertTrue(folders.none { it.isSaved })

        val task = CollectionSaveTask(userId, "profile", "p1", created.id, null, created.title, true)
        task.execute(false)
        assertTrue(task.collectedByCreated)

        viewModel.reset()
        viewModel.fetchFolders(userId, "profile", "p1").toList()
        assertEquals(listOf(false, true), viewModel.state.value.result!!.map { it.isSaved })
    }
}
