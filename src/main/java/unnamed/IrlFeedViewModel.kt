/*
 * Keeps the current user's IRL feed preview and track in two state flows, filling them from a
 * per-user response cache and then from the server, with a separate track request when the preview
 * has none. Local story and track edits rewrite the feed through updateFeed, which mirrors its
 * track and stores the feed back to the cache; reloads and cache writes launch in the lifecycle
 * given to onAttach.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.Story

class IrlFeedViewModel : ContextAttachment {

    private var lifecycle: Lifecycle? = null
    private val feedState = MutableStateFlow<IRLFeed?>(null)
    private val trackState = MutableStateFlow<IRLTrack?>(null)

    override fun onAttach(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        lifecycle.coroutineScope.launch {
            loadFeed()
        }
    }

    private var loaded = false

    fun reloadFeed() {
        lifecycle?.let {
            it.coroutineScope.launch {
                loadFeed(force = true)
            }
        }
    }

    suspend fun loadFeed(force: Boolean = false) {
        if (force || loaded.not()) {
            val userId = UserContext.currentUserId()

            // Show the cached preview first, then refresh it from the server
            Cache.loadFromCache<IRLFeed?>(Cache.Type.RESPONSE, "UserIRLFeedPreview$userId")?.let {
                feedState.value = it
            }
            withContext(Dispatchers.IO) {
                val api = ApiProvider.instance.retrofit().create(IrlApi::class.java)

                val response = api.getIrlPreview(UserContext.currentUserId())
                response.error.handleError()
                feedState.value = response.data.profile
                // Only a present track is copied, so a preview without one keeps the track already
                // shown until the request below fills it.
                feedState.value?.track?.let { trackState.value = it }
                feedState.value?.let { Cache.storeToCache(it, Cache.Type.RESPONSE, "UserIRLFeedPreview$userId") }
            }
            loaded = true

            if (feedState.value?.track == null) {
                val response = RepositoryExecutor.execute<IrlApi, _> { api ->
                    api.getIrlTrack(UserContext.currentUserId())
                }
                response.error.handleError(false)
                trackState.value = response.data
                // With no feed loaded the copy leaves it null, yet the track flow still takes the
                // result.
                feedState.value = feedState.value?.copy(track = response.data)
            }
        }
    }

    fun removeStory(story: Story) {
        feed?.value?.irls?.toMutableList()?.let { stories ->

            if (stories.removeIf { it.id == story.id }) {
                updateFeed {
                    it.copy(irls = stories)
                }
            }
        } ?: run {
            reloadFeed()
        }
    }

    fun upsertStory(story: Story) {
        feed?.value?.irls?.toMutableList()?.let { stories ->

            val index = stories.indexOfLast { it.id == story.id }
            if (index >= 0) {
                stories[index] = story
            } else {
                stories.add(story)
            }
            updateFeed {
                it.copy(irls = stories)
            }
        } ?: run {
            reloadFeed()
        }
    }

    fun updateFeed(d: (IRLFeed) -> IRLFeed) {
        feedState.value = feedState.value?.let(d)
        // The track flow is overwritten from the feed on every update, including with null when
        // the feed has no track.
        trackState.value = feedState.value?.track
        lifecycle?.let { lt ->
            lt.coroutineScope.launch {
                feedState.value?.let { Cache.storeToCache(it, Cache.Type.RESPONSE,
                    "UserIRLFeedPreview${UserContext.currentUserId()}") }
            }
        }
    }

    fun updateTrack(track: IRLTrack?, reload: Boolean = true) {
        trackState.value = track
        // With reload the track change also passes through updateFeed, which writes it to the
        // cache; without it only the flows change.
        feedState.value?.let {
            feedState.value = it.copy(track = track)
            if (reload) {
                updateFeed {
                    it.copy(track = track)
                }
            }
        } ?: run {
            reloadFeed()
        }
    }

    val feed: StateFlow<IRLFeed?> = feedState

    val track: StateFlow<IRLTrack?> = trackState

    val storyCount: Int
        get() = feed.value?.irls?.size ?: 0
}
