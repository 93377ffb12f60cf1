/*
 * Listens for the AUDIO_BECOMING_NOISY broadcast and answers it by posting itself to the given
 * handler, so run executes on that handler's thread. Any other intent action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class NoisyAudioReceiver extends BroadcastReceiver implements Runnable {
  public final VolumeController volumeController;
  public final Handler handler;
  public final NoisyListener listener;

  @Override
  public final void run() {
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // The constant is compared against the action, so a null action simply fails the match.
    String action = intent.getAction();
    if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
      handler.post(this);
    }
  }

  public NoisyAudioReceiver(
      VolumeController volumeController, Handler handler, NoisyListener listener) {
    this.volumeController = volumeController;
    this.handler = handler;
    this.listener = listener;
  }
}
