package lab.dooze.translator

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import unnamed.loadLanguageList
import unnamed.translateText

class TranslatorTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
    }

    /** The sheet's two loads: the language list for the picker (kept for the next sheet), then the text put into a picked language. */
    @Test
    fun listsLanguagesAndTranslatesIntoThePickedOne() = runBlocking {
        val languages = loadLanguageList("en")
        assertTrue(LangCode("es", "Spanish") in languages)
        val (name, text) = translateText("Hello friend, the cat is good", "es")
        assertEquals("Spanish", name)
        assertEquals("Hola amigo, el gato es bueno", text.toString())

        // The list is kept per app language: the next sheet lists it with the page out of reach.
        server.shutdown()
        assertEquals(languages, loadLanguageList("en"))
    }
}
