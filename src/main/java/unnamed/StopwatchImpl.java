/*
 * Playback clock driven by SystemClock.elapsedRealtime. While running, zza adds the time since
 * startMillis, converted or scaled by the playback rate, to an accumulated base. stop and
 * setPlaybackRate fold the running time into that base first, so time already run keeps the rate
 * it ran at.
 */
package unnamed;

import android.os.SystemClock;

public final class StopwatchImpl implements PlaybackClock {
    public long accumulatedMillis;
    public boolean running;
    public PlaybackSpeed playbackRate;
    /**
     * The elapsedRealtime at which the current running stretch began; it is only read while
     * running.
     */
    public long startMillis;
    public final TimeSource timeSource;

    public StopwatchImpl(TimeSource timeSource) {
        this.timeSource = timeSource;
        this.playbackRate = PlaybackSpeed.DEFAULT;
    }

    public final void setElapsedBase(long elapsedMillis) {
        this.accumulatedMillis = elapsedMillis;
        if (this.running) {
            // Restarting startMillis while running keeps time before this reset from being added
            // again on top of the new base.
            this.startMillis = SystemClock.elapsedRealtime();
        }
    }

    public final void start() {
        // Repeated start calls are ignored, so the start moment is not pushed forward.
        if (!this.running) {
            this.running = true;
            this.startMillis = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void setPlaybackRate(PlaybackSpeed playbackRate) {
        if (this.running) {
            // Time run so far is charged at the old rate; only time after this call is scaled by
            // the new one.
            long currentElapsed = zza();
            setElapsedBase(currentElapsed);
        }
        this.playbackRate = playbackRate;
    }

    public final void stop() {
        if (this.running) {
            long currentElapsed = zza();
            setElapsedBase(currentElapsed);
            this.running = false;
        }
    }

    @Override
    public final long zza() {
        long elapsed = this.accumulatedMillis;
        if (this.running) {
            long deltaMillis = SystemClock.elapsedRealtime() - this.startMillis;
            // A speed of exactly 1.0 goes through TimeUtil.msToUs; any other speed is handed to
            // scaleDuration.
            elapsed += this.playbackRate.speed == 1.0f 
                ? TimeUtil.msToUs(deltaMillis) 
                : this.playbackRate.scaleDuration(deltaMillis);
        }
        return elapsed;
    }

    @Override
    public final PlaybackSpeed zzc() {
        return this.playbackRate;
    }

    @Override
    public final boolean zzj() {
        throw null;
    }
}
