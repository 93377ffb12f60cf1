package pdb.app.user.subconscious

import org.junit.Assert.assertEquals
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.common.UserContext
import unnamed.SubconsciousPage

/** J5: with no question tokens a typed question leads to the token purchase page; a free question card gets its reading. */
class SubconsciousTest : AppTest() {

    @Test
    fun freeCardGetsItsReadingAndATypedQuestionNeedsATokenFirst() {
        Start.screen(server, "ada@example.test")
        Start.until("the user's type") { UserContext.current().ensureUserInfo().value?.mbti() != null }
        val vm = SubconsciousViewModel()
        vm.loadMainScreen("")
        Start.until("the question cards") { vm.state.value!!.feed.cards.size == 3 }

        vm.askQuestion("Will it rain?")
        assertEquals(SubconsciousPage.Purchased, vm.state.value!!.page)

        vm.onQuestionCardClick(vm.state.value!!.feed.cards.first { !it.premium })
        Start.until("the reading") { vm.state.value!!.page == SubconsciousPage.Result }
        assertEquals("Will I find a new friend this month?", server.store.fortunes.values.single().question)
        assertEquals(0, vm.state.value!!.feed.tokens)
    }
}
