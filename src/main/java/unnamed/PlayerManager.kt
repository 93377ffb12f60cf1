package unnamed

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * The app's one audio player: voice clips, recordings and music previews. A source is a web url
 * (String), a File, or a Uri (a file: Uri stands for its File, any other for its string), and
 * only one source plays at a time; starting another stops the current one.
 *
 * progressLiveData gives the current source's progress (0..1, 1 when it ended), stateLiveData the
 * source that is loading (null once it plays or fails), eventsLiveData the state of the current
 * track.
 */
object PlayerManager : MediaPlayer2 {

    private const val TICK_MS = 50L

    @JvmStatic
    fun get(): PlayerManager = this

    @JvmStatic
    fun getInstance(): PlayerManager = this

    fun instance(): PlayerManager = this

    fun player(): PlayerManager = this

    @JvmStatic
    val player: PlayerManager
        get() = this

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var mediaPlayer: MediaPlayer? = null
    private var source: Any? = null
    private var prepared = false
    private var paused = false
    private var playWhenReady = true
    private val mutedIds = mutableSetOf<String>()

    private val progressData0 = MutableLiveData<Float>()
    private val loadingData = MutableLiveData<Any?>()
    private val events = MutableLiveData<MediaPlayer2.Event?>()

    val progressLiveData: LiveData<Float> get() = progressData0
    val progressData: LiveData<Float> get() = progressData0
    val stateLiveData: LiveData<Any?> get() = loadingData

    fun eventsLiveData(): LiveData<MediaPlayer2.Event?> = events

    fun trackStatus(): LiveData<MediaPlayer2.Event?> = events

    /** The source now loaded in the player (File or String), or null. */
    val currentSource: Any? get() = source
    val currentResource: Any? get() = source

    fun currentSource(): Any? = source

    val isPrepared: Boolean get() = prepared

    private val tick = object : Runnable {
        override fun run() {
            postProgress()
            if (mediaPlayer?.isPlaying == true) handler.postDelayed(this, TICK_MS)
        }
    }

    fun keyOf(source: Any): Any = when (source) {
        is Uri -> if (source.scheme == "file") source.toFile() else source.toString()
        else -> source
    }

    private fun urlOf(key: Any?): String? = when (key) {
        null -> null
        is File -> key.absolutePath
        else -> key.toString()
    }

    private fun isCurrentKey(source: Any): Boolean = this.source != null && this.source == keyOf(source)

    private fun post(state: MediaPlayer2.State) {
        events.postValue(MediaPlayer2.Event(urlOf(source), state))
    }

    private fun postProgress() {
        progressData0.postValue(progress())
    }

    fun play(source: Any) = play(source, playWhenReady = true, looping = false)

    fun playFile(file: File) = play(file)

    /**
     * notify: whether listeners hear of the new track (the player states are posted either way).
     */
    fun play(uri: Uri, playWhenReady: Boolean, looping: Boolean, notify: Boolean) =
        play(uri as Any, playWhenReady, looping)

    fun play(source: Any, playWhenReady: Boolean, looping: Boolean) {
        val key = keyOf(source)
        if (this.source == key && prepared) {
            mediaPlayer?.isLooping = looping
            if (playWhenReady) resumeCurrent()
            return
        }
        load(key, playWhenReady, looping)
    }

    /**
     * Loads source without starting it.
     */
    fun preload(source: Any) {
        val key = keyOf(source)
        if (this.source != key) load(key, playWhenReady = false, looping = false)
    }

    fun isPreloaded(source: Any): Boolean = isCurrentKey(source) && prepared

    fun isCurrent(source: Any): Boolean = isCurrentKey(source)

    private fun load(key: Any, playWhenReady: Boolean, looping: Boolean) {
        releasePlayer()
        source = key
        prepared = false
        paused = !playWhenReady
        this.playWhenReady = playWhenReady
        loadingData.postValue(key)
        post(MediaPlayer2.State.Loading)
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            player.isLooping = looping
            player.setDataSource(urlOf(key))
            player.setOnPreparedListener { onPrepared(it) }
            player.setOnCompletionListener { onCompleted(it) }
            player.setOnErrorListener { mp, what, extra ->
                onFailed(mp, RuntimeException("MediaPlayer error $what/$extra"))
                true
            }
            applyVolume(player)
            player.prepareAsync()
        } catch (e: Exception) {
            onFailed(player, e)
        }
    }

    private fun onPrepared(mp: MediaPlayer) {
        if (mp !== mediaPlayer) return
        prepared = true
        loadingData.postValue(null)
        if (playWhenReady) {
            mp.start()
            paused = false
            post(MediaPlayer2.State.Playing)
            handler.removeCallbacks(tick)
            handler.post(tick)
        } else {
            post(MediaPlayer2.State.Paused)
            postProgress()
        }
    }

    private fun onCompleted(mp: MediaPlayer) {
        if (mp !== mediaPlayer) return
        handler.removeCallbacks(tick)
        progressData0.postValue(1f)
        paused = false
        post(MediaPlayer2.State.None)
    }

    private fun onFailed(mp: MediaPlayer, e: Throwable) {
        Logger3.error("Player", e)
        if (mp !== mediaPlayer) return
        handler.removeCallbacks(tick)
        loadingData.postValue(null)
        releasePlayer()
        progressData0.postValue(0f)
        post(MediaPlayer2.State.None)
        source = null
    }

    private fun resumeCurrent() {
        val mp = mediaPlayer ?: return
        playWhenReady = true
        if (!prepared) return
        if (!mp.isPlaying) mp.start()
        paused = false
        post(MediaPlayer2.State.Playing)
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun resume(source: Any) {
        if (isCurrentKey(source)) resumeCurrent()
    }

    fun togglePlay(source: Any) {
        when {
            isPlaying(source) -> pause(source)
            isPaused(source) -> resume(source)
            else -> play(source)
        }
    }

    fun pause(source: Any) {
        if (isCurrentKey(source)) pause()
    }

    fun pausePlayback(source: Any) = pause(source)

    fun pause() {
        val mp = mediaPlayer ?: return
        playWhenReady = false
        if (prepared && mp.isPlaying) mp.pause()
        handler.removeCallbacks(tick)
        paused = true
        post(MediaPlayer2.State.Paused)
        postProgress()
    }

    fun isPlaying(): Boolean = prepared && mediaPlayer?.isPlaying == true

    fun isPlaying(source: Any): Boolean = isCurrentKey(source) && isPlaying()

    fun isPaused(source: Any): Boolean = isCurrentKey(source) && paused

    /** Current position in ms, or -1 before the track is ready. */
    fun position(): Int = if (prepared) mediaPlayer?.currentPosition ?: -1 else -1

    /** Length of the track in ms, or 0 before it is ready. */
    fun duration(): Int = if (prepared) (mediaPlayer?.duration ?: 0).coerceAtLeast(0) else 0

    val duration: Int get() = duration()

    fun progress(): Float {
        val length = duration()
        if (length <= 0) return 0f
        return (position().coerceAtLeast(0).toFloat() / length).coerceIn(0f, 1f)
    }

    fun mute(id: String) {
        mutedIds.add(id)
        mediaPlayer?.let { applyVolume(it) }
    }

    fun unmute(id: String) {
        mutedIds.remove(id)
        mediaPlayer?.let { applyVolume(it) }
    }

    private fun applyVolume(mp: MediaPlayer) {
        val volume = if (urlOf(source) in mutedIds || source?.toString() in mutedIds) 0f else 1f
        mp.setVolume(volume, volume)
    }

    fun stop() = stopPlayback()

    fun stop(release: Boolean) = stopPlayback()

    fun stopAll() = stopPlayback()

    fun stopPlayback(source: Any) {
        if (isCurrentKey(source)) stopPlayback()
    }

    /**
     * Stops whatever plays and forgets it.
     */
    fun stopPlayback() {
        if (source == null && mediaPlayer == null) return
        handler.removeCallbacks(tick)
        releasePlayer()
        loadingData.postValue(null)
        progressData0.postValue(0f)
        post(MediaPlayer2.State.None)
        source = null
    }

    fun release(source: Any) = stopPlayback(source)

    fun unload(source: Any) = stopPlayback(source)

    fun removeResource(source: Any) = stopPlayback(source)

    override fun release() = stopPlayback()

    private fun releasePlayer() {
        val mp = mediaPlayer ?: return
        mediaPlayer = null
        prepared = false
        paused = false
        runCatching { mp.reset() }
        mp.release()
    }
}
