/*
 * Drives the collection screens end to end under Robolectric against the stub server held in
 * server. Each test signs a user in with Start and seeds folders either through the UI or by
 * calling CollectionService over ApiProvider.retrofit. It then opens screens through Router or a
 * click and builds the started activity by passing the application shadow's next intent to
 * Start.launch. Start.until repeats a labelled condition until it holds, which is how the steps
 * wait for server answers and UI updates. Assertions read either the views or server.store
 * directly, and lists are measured and laid out before their rows are read.
 */
package pdb.app.collections

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.descendants
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.collections.CreateCollectionSheet
import pdb.app.common.report.boardWithPost
import pdb.app.common.report.postMenu
import pdb.app.common.report.postRow
import pdb.app.profilebase.post.PostItemCP
import pdb.app.repo.collections.CollectionItemBody
import pdb.app.repo.collections.CreateCollectionBody
import pdb.app.user.R as UserR
import pdb.app.user.UserHobbiesTabFragment
import unnamed.ApiProvider
import unnamed.CollectionApi
import unnamed.CollectionService

/**
 * A folder made on the user's folder list (the profile's hobbies tab) shows there and opens with its name and
 * its saved items; renamed from its screen's menu, its new name shows on the tab; deleted from there, it leaves the tab; another user's folder, opened by its link, is liked
 * from its screen, and one liked before is unliked there and its count drops; the owner removes an item from a folder's screen (after its alert); a post taken out of the folder through its board's folder picker
 * leaves the folder's screen; the saved-characters list (the route's "profile" tag) shows the
 * user's saved profiles.
 */
class CollectionDetailTest : AppTest() {

    @Test
    fun aFolderMadeOnTheHobbiesTabOpensWithItsItemsIsRenamedAndLeavesTheTabOnceDeleted() {
        // Start.storage prepares the app against the stub server and returns the Application whose
        // shadow later gives each started activity.
        val app: Application = Start.storage(server)
        // The signed-in user's id is the one the route below opens, so the hobbies tab shown is
        // the user's own.
        val me = Start.signIn(server, "ann@example.test").user.userID

        // Router only starts the profile activity; Start.launch on the next started intent then
        // builds it.
        Router.toUser(me, toTabId = "tabUserHobbies")
        val profile = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        lateinit var tab: View
        // The hobbies tab is a child fragment of one of the profile's fragments, so the search
        // goes one level down and waits until that tab is resumed and has a view.
        Start.until("the hobbies tab") {
            tab = profile.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<UserHobbiesTabFragment>().firstOrNull { it.isResumed }?.view ?: return@until false
            true
        }
        val folders = tab.findViewById<RecyclerView>(UserR.id.rvCollections)
        // Returns the first attached row holding a TextView that reads exactly name, or null; it
        // runs inside waits, so each call reads the list again.
        fun folder(name: String): View? {
            // RecyclerView creates its child rows only in a layout pass, so the list is measured
            // and laid out at a fixed 1080 by 1920 before its children are read.
            folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            folders.layout(0, 0, 1080, 1920)
            return (0 until folders.childCount).map { folders.getChildAt(it) }
                .firstOrNull { row -> (row as? ViewGroup)?.descendants?.any { it is TextView && it.text.toString() == name } == true }
        }

        // A folder made with the tab's add button shows on the tab.
        tab.findViewById<View>(UserR.id.ivAddFolder).performClick()
        // Looked up again on each call, because the sheet fragment and its view exist only after
        // the add button's click has been handled.
        val sheet = { Screen.all(profile.supportFragmentManager).filterIsInstance<CreateCollectionSheet>().firstOrNull()?.view }
        Start.until("the new folder form") { sheet() != null }
        sheet()!!.findViewById<EditText>(pdb.app.common.R.id.etName).setText("Villains")
        // The click waits until confirm is enabled, which happens only once the typed name has
        // been taken in.
        Start.until("confirm enabled") { sheet()!!.findViewById<View>(pdb.app.common.R.id.tvConfirm).isEnabled }
        sheet()!!.findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()
        Start.until("the new folder on the tab") { folder("Villains") != null }
        // The items are saved through the CollectionService client, so the stub server holds them
        // before the folder is opened.
        runBlocking {
            val service = ApiProvider.retrofit.create(CollectionService::class.java)
            // single fails the test unless the tab's create left exactly one folder named Villains
            // on the server.
            val folder = server.store.collections.values.single { it.title == "Villains" }
            // Saved in this order, p1 is the oldest item and t2 the newest.
            listOf("p1" to "profile", "t1" to "post", "t2" to "post").forEach { (id, type) -> service.saveItem(folder.id, CollectionItemBody(id, type)) }
        }
        folder("Villains")!!.performClick()

        // Clicking the row starts the detail activity; the next started intent is launched and
        // checked to be CollectionDetailActivity.
        val detail = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(detail is CollectionDetailActivity)
        // Newest first: both posts fill the screen, the character is below them.
        Start.until("the folder's posts") { Screen.texts(detail).containsAll(listOf("Villains", "Hi all", "Which type plans the most?")) }
        // Newest first puts t2 at 0, t1 at 1 and p1 at 2, so scrolling to position 2 brings the
        // character's row into view.
        detail.findViewById<RecyclerView>(R.id.rvCollectionItems).scrollToPosition(2)
        Start.until("the folder's character") { "Mara Quill" in Screen.texts(detail) }

        // Renamed from its menu, the folder shows its new name on the tab.
        detail.findViewById<View>(pdb.app.base.R.id.appTopBarMore).performClick()
        // The menu opens as a popup window, so its edit entry is reached through the shadow's
        // latest popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_edit).performClick()
        // The cast gives access to the detail screen's fragment manager, where the edit form is
        // shown as a CreateCollectionSheet.
        val edit = { Screen.all((detail as FragmentActivity).supportFragmentManager).filterIsInstance<CreateCollectionSheet>().firstOrNull()?.view }
        Start.until("the edit form") { edit() != null }
        edit()!!.findViewById<EditText>(pdb.app.common.R.id.etName).setText("Rogues")
        Start.until("confirm enabled") { edit()!!.findViewById<View>(pdb.app.common.R.id.tvConfirm).isEnabled }
        edit()!!.findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()
        // The check reads the tab view found at the start, so the new name must reach the tab that
        // is still open under the detail screen.
        Start.until("the new name on the tab") { folder("Rogues") != null }
        // The edit form is expected to close by itself after confirm.
        Start.until("the edit form closed") { edit() == null }

        // Deleted from its menu, the folder closes its screen and leaves the tab.
        detail.findViewById<View>(pdb.app.base.R.id.appTopBarMore).performClick()
        // Delete is picked straight from the menu; no alert is clicked on the way.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        // All three must hold in the same check: the server has no folder named Rogues, the detail
        // activity is finishing, and the tab has no row with that name.
        Start.until("the folder deleted and gone from the tab") { server.store.collections.values.none { it.title == "Rogues" } && detail.isFinishing && folder("Rogues") == null }
    }

    @Test
    fun anotherUsersFolderOpenedByItsLinkIsLiked() {
        val app: Application = Start.storage(server)
        // Bob signs in first, so the folder created next belongs to him.
        Start.signIn(server, "bob@example.test")
        val folder = runBlocking {
            // data!! makes the test fail if the stub server answers without data.
            ApiProvider.retrofit.create(CollectionService::class.java).createCollection(CreateCollectionBody("Heroes", "")).data!!.collection
        }
        // Ann signs in afterwards, so the folder opened below is another user's.
        val ann = Start.signIn(server, "ann@example.test").user.userID

        // tryRoute returns whether the deep link was handled; the assertion makes the test fail
        // here if the collection link is not routed.
        assertTrue(Router.tryRoute("pdb://app/collection/${folder.id}"))
        val detail = Start.launch(shadowOf(app).nextStartedActivity)
        val like = detail.findViewById<TextView>(R.id.tvLike)
        Start.until("the like button") { like.isShown }
        like.performClick()
        // Waits on the server's likes for this folder, which must now hold Ann's id.
        Start.until("the like on the server") { ann in server.store.collections[folder.id]!!.likes }
        // The button reads the server's answer once the screen has taken it, which may come after the server holds the like.
        Start.until("shown liked") { like.text.toString() == app.getString(pdb.app.wording.R.string.common_liked) }
    }

    @Test
    fun aFolderLikedBeforeIsUnlikedAndItsCountDrops() {
        val app: Application = Start.storage(server)
        Start.signIn(server, "bob@example.test")
        val folder = runBlocking {
            ApiProvider.retrofit.create(CollectionService::class.java).createCollection(CreateCollectionBody("Heroes", "")).data!!.collection
        }
        val ann = Start.signIn(server, "ann@example.test").user.userID
        // Ann likes the folder through CollectionApi before the screen opens, so it has to open
        // already liked with a count of 1.
        runBlocking { ApiProvider.retrofit.create(CollectionApi::class.java).likeCollection(folder.id) }

        assertTrue(Router.tryRoute("pdb://app/collection/${folder.id}"))
        val detail = Start.launch(shadowOf(app).nextStartedActivity)
        val like = detail.findViewById<TextView>(R.id.tvLike)
        val count = detail.findViewById<TextView>(R.id.tvLikeCount)
        // All three are checked in one wait, so the first load has to show the button, the liked
        // label and the count together.
        Start.until("shown liked, counted once") { like.isShown && like.text.toString() == app.getString(pdb.app.wording.R.string.common_liked) && count.text.toString() == "1" }
        like.performClick()
        // Clicking the liked button takes the like back, so the server's set loses Ann's id.
        Start.until("the like taken back on the server") { ann !in server.store.collections[folder.id]!!.likes }
        // The count falls from 1 to 0.
        Start.until("the count drops") { count.text.toString() == "0" }
    }

    @Test
    fun theOwnerRemovesAnItemFromTheFolderScreen() {
        val app: Application = Start.storage(server)
        Start.signIn(server, "ann@example.test")
        // Ann creates the folder herself, so she is its owner when its screen opens.
        val folder = runBlocking {
            val service = ApiProvider.retrofit.create(CollectionService::class.java)
            // Two profiles are saved into it, so one removal leaves exactly one item.
            service.createCollection(CreateCollectionBody("Villains", "")).data!!.collection
                .also { f -> listOf("p1", "p2").forEach { service.saveItem(f.id, CollectionItemBody(it, "profile")) } }
        }

        assertTrue(Router.tryRoute("pdb://app/collection/${folder.id}"))
        val detail = Start.launch(shadowOf(app).nextStartedActivity)
        val list = detail.findViewById<RecyclerView>(R.id.rvCollectionItems)
        // Returns the more button of the first attached row that has one, or null while no row is
        // bound.
        val more = { (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<View>(pdb.app.profilebase.R.id.ivProfileMore) } }
        Start.until("the folder's items") { more()?.isShown == true }
        more()!!.performClick()
        // The row's menu is a popup window; its remove entry brings up an alert instead of
        // removing at once.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.removeFromCollection).performClick()
        Start.until("the remove alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // OK on the latest dialog confirms the removal.
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_ok).performClick()
        // Two items before the removal, one after it.
        Start.until("the item removed on the server") { server.store.collections.getValue(folder.id).items.size == 1 }
    }

    @Test
    fun aPostTakenOutOfTheFolderOnItsBoardLeavesTheFolderScreen() {
        // boardWithPost returns the open board activity; its application is the one whose shadow
        // gives the later activities.
        val first = boardWithPost(server)
        val folder = runBlocking {
            val service = ApiProvider.retrofit.create(CollectionService::class.java)
            // t1 is saved into the new folder with the post type.
            service.createCollection(CreateCollectionBody("Plans", "")).data!!.collection.also { service.saveItem(it.id, CollectionItemBody("t1", "post")) }
        }
        assertTrue(Router.tryRoute("pdb://app/collection/${folder.id}"))
        val detail = Start.launch(shadowOf(first.application).nextStartedActivity)
        val list = detail.findViewById<RecyclerView>(R.id.rvCollectionItems)
        // Lays the list out before reading its children, since rows exist only after a layout
        // pass, and keeps only the post rows.
        val rows = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).mapNotNull { list.getChildAt(it) as? PostItemCP }
        }
        Start.until("the folder's post") { rows().isNotEmpty() }

        // The post's board, opened from its row, takes it out of the folder through the post's Save.
        rows().single().onQuoteClick!!.invoke()
        val board = Start.launch(shadowOf(first.application).nextStartedActivity) as FragmentActivity
        Start.until("the board's post") { postRow(board) != null }
        // Save on the post's menu opens the folder picker.
        postMenu(board).findViewById<View>(pdb.app.base.R.id.common_save).performClick()
        // Looked up by tag on each call, so it stays null until the picker is shown.
        val picker = { board.supportFragmentManager.findFragmentByTag("PickCollectionFolderSheet")?.view?.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView) }
        val folderRow = {
            picker()?.run {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
                (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(pdb.app.common.R.id.tvName)?.text?.toString() == "Plans" }
            }
        }
        Start.until("the folder in the picker") { folderRow() != null }
        // The post is already in Plans, so the click takes it out, and the server's item list for
        // the folder becomes empty.
        folderRow()!!.findViewById<View>(pdb.app.common.R.id.folderRoot).performClick()
        Start.until("the post out of the folder on the server") { server.store.collections.getValue(folder.id).items.isEmpty() }
        // Finishing the board brings the folder's screen back, and that screen must then drop the
        // post's row.
        board.finish()
        Start.until("the post gone from the folder's screen") { rows().isEmpty() }
    }

    @Test
    fun theSavedCharactersListShowsTheSavedProfiles() {
        val app: Application = Start.storage(server)
        val me = Start.signIn(server, "ann@example.test").user.userID
        // p3 and p4 are added straight to the stub user's saved list, with no save request from
        // the app.
        server.store.user(me).saved += listOf("p3", "p4")

        // Router.toCollection with the profile tag opens the saved-characters list for the
        // signed-in user.
        Router.toCollection(me, "profile", "")
        val detail = Start.launch(shadowOf(app).nextStartedActivity)
        // Both saved profiles' names must be on the screen.
        Start.until("the saved profiles") { Screen.texts(detail).containsAll(listOf("Captain Ilse Varn", "Dr. Pell")) }
    }
}
