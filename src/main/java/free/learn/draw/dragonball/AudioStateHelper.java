/*
 * Groups the playback-state enum in a holder class that cannot be instantiated.
 */
package free.learn.draw.dragonball;

/** The states that the audio service broadcasts. */
public final class AudioStateHelper {
    public enum PlaybackState {
        Paused, Stopped, Playing, Preparing
    }

    private AudioStateHelper() {
    }
}
