/*
 * Records audio with MediaRecorder into AAC ADTS files. The file location comes from a pluggable
 * OutputFileFactory, and the sample rate and bitrate come from an AudioProfile. One MediaRecorder
 * is created on the first start, reused by later starts, and released when the given Lifecycle is
 * destroyed.
 */
package recorder

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.Parcelable

import androidx.lifecycle.Lifecycle

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.parcelize.Parcelize

import pdb.app.base.common.Cache

import unnamed.doOnDestroy

/**
 * [MediaRecorder] 录音组件
 */
class Recorder(
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val outputFileFactory: OutputFileFactory = CacheOutputFileFactory(),
    private val audioProfile: AudioProfile = mediumProfile
) {
    private var recorder: MediaRecorder? = null

    fun createMediaRecorder(): MediaRecorder {
        // API 31 and up use the Context constructor, and older releases use the no-argument one.
        val recorder = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else MediaRecorder()
        // Info and error events are ignored
        recorder.setOnInfoListener { _, _, _ -> }
        recorder.setOnErrorListener { _, _, _ -> }
        return recorder
    }

    init {
        lifecycle.doOnDestroy(this::release)
    }

    fun release() {
        recorder?.release()
        recorder = null
    }

    fun reset() {
        recorder?.reset()
    }

    // Default limits: 10 minutes, 100 MB
    @Throws(IOException::class)
    fun start(maxDuration: Int = 600000, maxFileSize: Long = 104857600L): File {
        if (recorder == null) {
            recorder = createMediaRecorder()
        } else {
            // MediaRecorder.stop throws when nothing is recording, so stop and reset are wrapped
            // in runCatching. The outcome is ignored, and configuration continues either way.
            recorder?.runCatching {
                stop()
                reset()
            }
        }
        val outFile = outputFileFactory.createFile()
        // MediaRecorder needs this order: source, then output format, then encoder, with the
        // parameters and output file set before prepare, and prepare before start.
        recorder!!.run {
            setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(audioProfile.bitrate)
            setAudioSamplingRate(audioProfile.sampleRate)
            setMaxDuration(maxDuration)
            setMaxFileSize(maxFileSize)
            setOutputFile(outFile)
            prepare()
            start()
        }
        return outFile
    }

    fun stop() {
        // Exceptions from MediaRecorder.stop reach the caller here, unlike the guarded stop in
        // start.
        recorder?.stop()
    }

    @Parcelize
    data class AudioProfile(val sampleRate: Int, val bitrate: Int) : Parcelable

    fun interface OutputFileFactory {
        fun createFile(): File
    }

    class CacheOutputFileFactory : OutputFileFactory {
        override fun createFile(): File {
            // Millisecond timestamps keep names distinct for files created in different
            // milliseconds.
            val fileName = SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS", Locale.ENGLISH)
                .format(Date()) + ".aac"
            return with(Cache) { Cache.Type.UPLOAD.fileFor(fileName) }
        }
    }

    companion object {
        /**
         * Sample rates are in Hz and bitrates in bits per second, as passed to
         * setAudioSamplingRate and setAudioEncodingBitRate.
         */
        val lowProfile = AudioProfile(12000, 14000)
        val mediumProfile = AudioProfile(24000, 28000)
        val highProfile = AudioProfile(44100, 56000)
    }
}
