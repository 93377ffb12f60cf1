/*
 * Declares two no-argument callbacks, onStart and onStop, for implementers to receive.
 */
package unnamed;

public interface PlaybackCallback {

    void onStart();

    void onStop();

}
