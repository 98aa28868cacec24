// Stand-in for the audio-switch library's shared state: whether the switcher is running, seen by its device callbacks.
package unnamed;

public final class SharedAudioState {
    public boolean running;

    public SharedAudioState(boolean running) {
        this.running = running;
    }
}
