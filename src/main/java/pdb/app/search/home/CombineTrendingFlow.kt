package pdb.app.search.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.withContext
import unnamed.PersonalityApi
import unnamed.awaitPersonality
import unnamed.logErrors

// Creates the personality API off the main thread and re-emits the flow it loads
suspend fun FlowCollector<Any?>.combineTrendingFlow(userId: String) {
    val api = PersonalityApi
    // Built on the IO dispatcher, off the calling thread.
    val personality = withContext(Dispatchers.IO) {
        createPersonalityApi()
    }
    val awaited = awaitPersonality(api, personality, true)
    // Suspends until the loaded flow completes.
    emitAll(awaited.logErrors())
}
