/*
 * Tracks one audio stream's volume as a fraction from 0 to 1 and reports it to volumeSink. start
 * records and reports the current level, then listens for changes under Settings.System and its
 * descendants; onChange recomputes and reports only when the fraction differs; stop unregisters
 * the observer.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public final VolumeCallback callback;
    public final Context context;
    public float lastVolume;
    public final VolumeListener volumeSink;

    public VolumeObserver(Handler handler, Context context, VolumeCallback callback, VolumeListener volumeSink) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.callback = callback;
        this.volumeSink = volumeSink;
    }

    public final void start() {
        this.lastVolume = computeVolume();
        notifyListener();
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public final void stop() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    /**
     * Example: volume 7 of max 15 gives about 0.467; a max of 0 or less, or a volume of 0 or less,
     * gives 0, and anything above 1 is clamped to 1.
     */
    public final float computeVolume() {
        AudioManager audioManager = this.audioManager;
        float f = 0.0f;
        int streamVolume = audioManager.getStreamVolume(3);
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        if (streamMaxVolume > 0 && streamVolume > 0 && (f = ((float) streamVolume) / ((float) streamMaxVolume)) > 1.0f) {
            return 1.0f;
        }
        return f;
    }

    public final void notifyListener() {
        this.volumeSink.onVolumeChanged(this.lastVolume);
    }

    @Override
    public final void onChange(boolean z) {
        super.onChange(z);
        float computeVolume = computeVolume();
        // Exact float comparison: any change in the computed fraction notifies, while settings
        // events that leave the volume unchanged do not.
        if (computeVolume != this.lastVolume) {
            this.lastVolume = computeVolume;
            notifyListener();
        }
    }
}
