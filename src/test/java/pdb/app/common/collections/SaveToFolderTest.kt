package pdb.app.common.collections

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.collections.CollectionDetailViewModel
import pdb.app.repo.collections.CollectionItemBody
import pdb.app.repo.collections.CreateCollectionBody
import pdb.app.user.HomeUserProfileViewModel
import unnamed.ApiProvider
import unnamed.CollectionSaveTask
import unnamed.CollectionService
import unnamed.LoadState2

/**
 * J4: the folder picker lists the default and the user's folders for an item, and saving marks the folder.
 * J3: a folder of the user's hobbies list opens with its items; one item is removed, then the folder is deleted.
 */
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

    @Test
    fun viewAFolderRemoveAnItemAndDeleteIt() = runBlocking {
        val service = ApiProvider.retrofit.create(CollectionService::class.java)
        val folder = service.createCollection(CreateCollectionBody("Villains", "")).data!!.collection
        listOf("p1", "p2").forEach { service.saveItem(folder.id, CollectionItemBody(it, "profile")) }

        val list = HomeUserProfileViewModel()
        list.fetchCollectionPage(userId)
        Start.until("the folders") { list.interestFlow.value.result != null }
        val id = list.interestFlow.value.result!!.single().id

        val detail = CollectionDetailViewModel()
        detail.loadCollectionMeta(id)
        detail.fetchCollectionItems(id).toList()
        Start.until("the folder") { detail.collectionMetaData.value.state == LoadState2.SUCCESS }
        assertEquals("Villains", detail.collectionMetaData.value.result!!.name())
        val items = detail.itemData.value.result!!
        assertEquals(listOf("p2", "p1"), items.map { it.itemID })

        detail.removeItem(id, items[0].id, 0)
        Start.until("the removal") { detail.itemData.value.result!!.size == 1 }
        assertEquals(1, detail.collectionMetaData.value.result!!.itemCount())
        assertEquals(listOf("p1"), server.store.collections[id]!!.items.map { it.third })

        detail.loadCollection(id)
        Start.until("the deletion") { id !in server.store.collections }
    }
}
